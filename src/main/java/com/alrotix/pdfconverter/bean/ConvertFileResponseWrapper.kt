/*
 * Generic holder pairing a payload of any type with a status string.
 */
package com.alrotix.pdfconverter.bean

data class ConvertFileResponseWrapper<T>(
    val data:T,
    val status:String
)
