/*
 * Glide transformation that first center-crops the image to the requested size through CenterCrop,
 * then redraws it with corners rounded by radius pixels. The rounded copy goes into an ARGB_8888
 * bitmap taken from Glide's pool or newly allocated.
 */
package com.alrotix.pdfconverter.modules.importimage

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class CenterCropRoundCornerTransform(val radius: Int=0) : CenterCrop() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        // Cropping happens first, so the radius applies to the final outWidth by outHeight image.
        val transform = super.transform(pool, toTransform, outWidth, outHeight)
        return roundCrop(pool, transform)
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null
        var result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // A fresh bitmap of the source's size is used when the pool supplies none.
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result!!)
        val paint = Paint()
        // The shader fills whatever shape is drawn with the source pixels, so only the rounded
        // rectangle receives the image; a radius of 0 gives square corners.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        //出来的图片就是圆角的
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
        return result
    }
}
