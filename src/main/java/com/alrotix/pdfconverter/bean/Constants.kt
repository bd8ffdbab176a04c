/*
 * Holds the product id, a signing key, and mutable login and payment-source state.
 */
package com.alrotix.pdfconverter.bean

object Constants {
    //产品ID
    const val PRODUCT_ID = 1001
    //接口签名密钥，拼接在待签名串之后再做md5
    const val SECRET = "pdfconverter-sign-secret"
    //是否已登录
    var isLogin = false
    //微信支付的来源页面
    var PAGE_SOURCE = 0
}
