/*
 * Tencent SDK listener base that routes IUiListener callbacks to named abstract handlers. One
 * onComplete serves several requests, so the type field decides which success handler gets the
 * result.
 */
package com.alrotix.pdfconverter.modules.login

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

abstract class QQUiListener : IUiListener {
    companion object {
        val TYPE_LOGIN = 0
        val TYPE_GETUSERINFO = 1
        val TYPE_GETUNIONID = 2
    }

    /**
     * Set this before passing the listener to a request; left at 0 every completion counts as a
     * login, and a value outside 0 to 2 drops the result.
     */
    public var type: Int = 0

    override fun onComplete(p0: Any?) {
        if (type == TYPE_LOGIN) {
            onSuccessLogin(p0)
        } else if (type == TYPE_GETUSERINFO) {
            onSuccessGetUserinfo(p0)
        } else if (type == TYPE_GETUNIONID) {
            onSuccessGetUnionId(p0)
        }
    }

    override fun onCancel() {
        onUserCancel()
    }

    override fun onError(p0: UiError?) {
        onFailed(p0?.errorMessage)
    }

    override fun onWarning(p0: Int) {
    }

    abstract fun onUserCancel()
    abstract fun onFailed(errmsg: String?)
    abstract fun onSuccessLogin(result: Any?)
    abstract fun onSuccessGetUserinfo(result: Any?)
    abstract fun onSuccessGetUnionId(result: Any?)
}
