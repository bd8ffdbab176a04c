package com.alrotix.pdfconverter.bean

// 获取验证码返回数据
data class VerifyCodeBean(val result:Int,val errMsg:String)
