/*
 * Sets up app-wide services once at process start: it stores itself in the static context, then
 * starts toasts, MMKV, the database and the X5 web kernel. AppDatabase.init must run here before
 * anything builds FileDataRepository.
 */
package com.alrotix.pdfconverter

import com.hjq.permissions.XXPermissions
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.alrotix.pdfconverter.base.BaseApplication
import com.alrotix.pdfconverter.database.AppDatabase
import com.alrotix.pdfconverter.view.toast.ToastUtils
import com.alrotix.pdfconverter.view.toast.style.WhiteToastStyle
import java.util.HashMap

class PdfConvertApplication : BaseApplication() {
    //全局唯一：供整个工程使用
    companion object {
        var context: PdfConvertApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the !! on the next use of context cannot meet null.
        context = this
        //初始化吐司工具类
        ToastUtils.init(this, WhiteToastStyle());
        //初始化MMKV
        MMKV.initialize(this)
        //初始化数据库
        AppDatabase.init(context!!)
        //tbs内核加载设置
        val map = HashMap<String, Any>()
        // Both flags go to initTbsSettings before initX5Environment, so they are already set when
        // the kernel starts.
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        //初始化X5环境
        QbSdk.initX5Environment(this, null)
        XXPermissions.setDebugMode(false)
    }
}
