package com.alrotix.pdfconverter.bean

import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 消息事件
 * @param resp 微信回调Response
 * @param source_page 跳转信息
 */
data class MessageEvent(val resp:BaseResp,val source_page:Int)
