/*
 * Callback that receives the position of a clicked list item.
 */
package com.alrotix.pdfconverter.inter

interface OnItemClickListener {
    fun onClick(pos:Int)
}
