/*
 * Immutable holder for one user's profile fields. Every property is a non-null val, so whatever
 * builds it must supply each value, including the privilege list, which may be empty.
 */
package com.alrotix.pdfconverter.bean

data class WechatInfoBean (

    /**
     * 普通用户的标识
     */
    val openid : String,

    /**
     * 普通用户昵称
     */
    val nickname : String,
    /**
     * 性别
     */
    val sex : Int,
    /**
     * 普通用户个人资料填写的语言
     */
    val language : String,
    /**
     * 普通用户个人资料填写的城市
     */
    val city : String,
    /**
     * 用户个人资料填写的省份
     */
    val province : String,
    /**
     * 国家
     */
    val country : String,
    /**
     * 用户头像
     */
    val headimgurl : String,
    /**
     * 用户特权信息
     */
    val privilege : List<String>,
    /**
     * 用户统一标识
     */
    val unionid : String
)
