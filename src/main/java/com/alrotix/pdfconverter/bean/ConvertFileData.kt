package com.alrotix.pdfconverter.bean

/**
 * 文件转换返回数据
 */
data class ConvertFileData(val taskId: Int, //任务Id
                           val code: Int, //响应状态码
                           val message: String) //响应消息
