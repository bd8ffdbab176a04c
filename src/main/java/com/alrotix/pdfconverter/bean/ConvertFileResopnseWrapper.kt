package com.alrotix.pdfconverter.bean

/**
 * Payload type T varies per response; status stays an unparsed string.
 */
data class ConvertFileResopnseWrapper<T>(
    val data:T,
    val status:String
)
