/*
 * Holds the server's response for a multi-file upload: sizes, names and file IDs come as lists
 * under one shared space ID.
 */
package com.alrotix.pdfconverter.bean

data class UpLoadFilesData(val sizes:List<String>, //文件大小
                           val names:List<String>, //文件名称
                           val nid:String, //空间Id
                           val fileIds:List<String>, //文件Id
                           val code:Int,  //响应状态码
                           val message:String) //相应消息
