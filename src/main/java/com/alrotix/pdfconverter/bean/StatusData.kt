/*
 * Immutable record of a size, position, maximum count, message and status string.
 */
package com.alrotix.pdfconverter.bean

data class StatusData(
    val size:Int,
    val position:Int,
    val message:String,
    val maxnum:Int,
    val status:String
)
