package com.alrotix.pdfconverter.inter

/**
 * Receives a path when the dialog reports a click.
 */
interface OnDialogClickListener {
    fun onClick(path:String)
}
