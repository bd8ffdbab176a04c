package com.alrotix.pdfconverter.inter

/**
 * Receives the name entered in the dialog when its OK button is clicked.
 */
interface OnDialogClickListener {
    fun onClick(name:String)
}
