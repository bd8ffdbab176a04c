/*
 * Callback that receives an integer size whenever items change.
 */
package com.alrotix.pdfconverter.inter

interface OnItemChangeListener {
    fun onChange(size:Int)
}
