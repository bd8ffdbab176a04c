/*
 * Immutable set of token, expiry, refresh and identity values, all non-null.
 */
package com.alrotix.pdfconverter.bean

data class WechatTokenBean (
    val access_token: String,
    val expiresin: Int,
    val refreshtoken: String,
    val openid: String,
    val scope: String,
    val unionid: String
)
