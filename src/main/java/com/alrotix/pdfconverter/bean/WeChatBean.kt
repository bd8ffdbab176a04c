package com.alrotix.pdfconverter.bean

//获取微信支付参数返回数据，code为支付参数
data class WeChatBean (val result:Int,val code:WeChatDataBean,val errInfo:String,val errMsg:String)
