/*
 * Wraps one SDK BaseResp so it travels as a single value.
 */
package com.alrotix.pdfconverter.bean

import com.tencent.mm.opensdk.modelbase.BaseResp

data class WechatloginEvent(val resp: BaseResp)
