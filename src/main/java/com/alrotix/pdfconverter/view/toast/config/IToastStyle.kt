/*
 * Supplies what ToastUtils reads: gravity and offsets go to setGravity, and the rest style the
 * TextView and its background.
 */
package com.alrotix.pdfconverter.view.toast.config

/**
 * 吐司样式：位置、颜色、文字大小(sp)、圆角与内边距(dp)
 */
interface IToastStyle {
    val gravity: Int
    val xOffset: Int
    val yOffset: Int
    val backgroundColor: Int
    val textColor: Int
    val textSize: Float
    val cornerRadius: Float
    val paddingStart: Int
    val paddingTop: Int
    val paddingEnd: Int
    val paddingBottom: Int
}
