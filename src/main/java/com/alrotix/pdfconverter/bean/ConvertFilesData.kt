/*
 * Holds a mutable list of integer task ids together with a message.
 */
package com.alrotix.pdfconverter.bean

data class ConvertFilesData(
    val taskIds:MutableList<Int>,
    val message:String
)
