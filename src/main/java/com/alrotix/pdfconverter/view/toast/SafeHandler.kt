/*
 * Wraps a Handler and forwards each message to it, printing and swallowing BadTokenException and
 * IllegalStateException instead of letting them escape to the looper thread.
 */
package com.alrotix.pdfconverter.view.toast

import android.os.Handler
import android.os.Message
import android.view.WindowManager

/*
 * Toast安全处理器
 */
class SafeHandler(private val mHandler: Handler) : Handler() {
    override fun handleMessage(msg: Message) {
        try {
            mHandler.handleMessage(msg)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
