/*
 * Holds the server's response for a single uploaded file, pairing file details with a status code
 * and message.
 */
package com.alrotix.pdfconverter.bean

data class UpLoadFileData(val size:String, //文件大小
                          val name:String, //文件名称
                          val nid:String, //空间Id
                          val fileId:String, //文件Id
                          val code:Int,  //响应状态码
                          val message:String) //相应消息
