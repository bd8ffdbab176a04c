/*
 * Receives what the WeChat SDK sends back to the app and closes straight away. Each intent, first
 * or new, goes to IWXAPI.handleIntent with this activity as handler, and one the SDK does not
 * handle finishes the activity. Requests finish it directly. A response finishes it after auth
 * responses are posted.
 */
package com.alrotix.pdfconverter.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.WechatloginEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * 微信登录回调页：授权结果经EventBus发给LoginActivity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, false)
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only auth responses are forwarded; any other response type is dropped.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            EventBus.getDefault().post(WechatloginEvent(resp))
        }
        finish()
    }
}
