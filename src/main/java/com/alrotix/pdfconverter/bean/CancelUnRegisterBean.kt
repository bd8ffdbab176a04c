package com.alrotix.pdfconverter.bean

//取消注销返回数据
data class CancelUnRegisterBean(val result: Int, val errMsg: String)
