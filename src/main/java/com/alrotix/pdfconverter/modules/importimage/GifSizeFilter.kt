/*
 * Matisse picker filter that rejects GIFs that are too small in either dimension or too large in
 * bytes. constraintTypes limits the check to GIF, and filter measures the image through
 * PhotoMetadataUtils, returning an IncapableCause to block the item or null to accept it.
 */
package com.alrotix.pdfconverter.modules.importimage

import android.content.Context

import com.alrotix.pdfconverter.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils

class GifSizeFilter(minWidth: Int, minHeight: Int, maxSize: Int) : Filter() {
    private var mMinWidth = minWidth
    private var mMinHeight = minHeight
    private var mMaxSize = maxSize
    override fun constraintTypes(): Set<MimeType?> {
        return object : HashSet<MimeType?>() {
            init {
                add(MimeType.GIF)
            }
        }
    }
    override fun filter(context: Context?, item: Item?): IncapableCause? {
        if (!needFiltering(context, item)) {
            return null
        }
        val bitmapBound = PhotoMetadataUtils.getBitmapBound(context!!.contentResolver, item!!.contentUri)
        // With a minimum of 320 by 320, a 300 by 400 GIF fails the width test and is rejected
        // whatever its size.
        return if (bitmapBound.x < mMinWidth || bitmapBound.y < mMinHeight || item.size > mMaxSize) {
            IncapableCause(IncapableCause.DIALOG, context.getString(R.string.error_gif, mMinWidth, PhotoMetadataUtils.getSizeInMB(mMaxSize).toString()))
        } else null
    }
}
