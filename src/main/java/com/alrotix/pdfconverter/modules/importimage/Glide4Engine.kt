/*
 * Lets the Matisse picker load grid thumbnails and full previews through Glide, scaling each
 * request to the size the picker passes.
 */
package com.alrotix.pdfconverter.modules.importimage

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 * Matisse图片加载引擎，基于Glide 4
 */
class Glide4Engine : ImageEngine {

    //缩略图：方形裁剪
    override fun loadThumbnail(
        context: Context?,
        resize: Int,
        placeholder: Drawable?,
        imageView: ImageView?,
        uri: Uri?
    ) {
        // The !! calls throw if the picker passes a null context or view. asBitmap decodes a
        // single frame, so animated images show still.
        Glide.with(context!!)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView!!)
    }

    //大图预览
    override fun loadImage(
        context: Context?,
        resizeX: Int,
        resizeY: Int,
        imageView: ImageView?,
        uri: Uri?
    ) {
        // Without asBitmap, animated images can play. fitCenter keeps the whole image inside
        // resizeX by resizeY, and HIGH ranks this load above normal-priority ones.
        Glide.with(context!!)
            .load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter())
            .into(imageView!!)
    }
}
