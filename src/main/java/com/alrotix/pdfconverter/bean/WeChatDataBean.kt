/*
 * Carries the WeChat Pay parameters that the server returns, filled from JSON by Gson.
 */
package com.alrotix.pdfconverter.bean

import com.google.gson.annotations.SerializedName

data class WeChatDataBean(val appid:String, //应用ID
                          val noncestr:String, //随机字符串
                          @SerializedName("package") val packagedata:String, //JSON中的package字段
                          val partnerid:String, //微信支付商户号
                          val prepayid:String, //预支付会话标识
                          val timestamp:Long, //时间戳
                          val sign:String ) //签名
