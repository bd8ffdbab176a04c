package com.alrotix.pdfconverter.bean

//获取支付宝支付参数返回数据，code为订单串
data class AliPayBean(val result: Int, val code: String, val errMsg: String)
