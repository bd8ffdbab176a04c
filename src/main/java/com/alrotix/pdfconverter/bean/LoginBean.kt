package com.alrotix.pdfconverter.bean

/**
 * @des   :用户登录返回信息
 */
data class LoginBean(
        val result:Int,
        val isvip:Int,
        val startTime:Long,
        val endTime:Long,
        val deleteDuration:Int,
        val jwt:String,
        val fee_config:MutableList<FeeConfigBean>,
        val errInfo:String,
        val errMsg:String,
        val deleteTime:Long)
