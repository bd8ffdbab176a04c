/*
 * Supplies fixed values for ToastUtils: centred with no offset, 14sp text, 5dp corners, and 24 by
 * 12 dp padding.
 */
package com.alrotix.pdfconverter.view.toast.style

import android.view.Gravity

import com.alrotix.pdfconverter.view.toast.config.IToastStyle

/**
 * 白色圆角背景、深色文字的吐司样式
 */
class WhiteToastStyle : IToastStyle {
    override val gravity: Int = Gravity.CENTER
    override val xOffset: Int = 0
    override val yOffset: Int = 0
    /**
     * Colour literals are ARGB; toInt keeps their bits, which exceed Int.MAX_VALUE, as negative
     * Ints.
     */
    override val backgroundColor: Int = 0xEEFFFFFF.toInt()
    override val textColor: Int = 0xBB000000.toInt()
    override val textSize: Float = 14f
    override val cornerRadius: Float = 5f
    override val paddingStart: Int = 24
    override val paddingTop: Int = 12
    override val paddingEnd: Int = 24
    override val paddingBottom: Int = 12
}
