package com.alrotix.pdfconverter.bean

//账号注销返回数据
data class UnRegisterBean(val deleteTime:String,val result:Int,val errInfo:String,val errMsg:String)
