/*
 * Builds a system toast and, by reflection, replaces the Handler inside Toast's private mTN object
 * with a SafeHandler wrapping it.
 */
package com.alrotix.pdfconverter.view.toast

import android.app.Application
import android.os.Handler
import android.widget.Toast

/**
 * 捕获显示异常的吐司
 * */
class SafeToast(application: Application) : SystemToast(application) {
    init {
        try {
            // A missing or inaccessible field is printed and leaves the original handler in place.
            val field = Toast::class.java.getDeclaredField("mTN")
            field.setAccessible(true)
            val mTN = field[this]
            val tnField = field.type.getDeclaredField("mHandler")
            tnField.setAccessible(true)
            val mHandler = tnField[mTN] as Handler
            //替换TN的mHandler
            tnField[mTN] = SafeHandler(mHandler)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }
}
