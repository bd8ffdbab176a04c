package com.alrotix.pdfconverter.tools

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.alrotix.pdfconverter.view.toast.ToastUtils

object PraiseUtils {
    /**
     * The brand comparison is exact and case-sensitive against Build.BRAND. An unlisted brand, or
     * a null one, yields the empty string, which launchDeviceDetail treats as no store
     * restriction.
     */
    fun getDevicemarket(): String {
        return if ("HUAWEI" == getDeviceBrand()) {
            "com.huawei.appmarket"
        } else if ("GIONEE" == getDeviceBrand()) {
            "com.gionee.aora.market"
        } else if ("Xiaomi" == getDeviceBrand()) {
            "com.xiaomi.market"
        } else if ("Lenovo" == getDeviceBrand()) {
            "com.lenovo.leos.appstore"
        } else if ("vivo" == getDeviceBrand()) {
            "com.bbk.appstore"
        } else {
            ""
        }
    }

    fun getDeviceBrand(): String? {
        return Build.BRAND
    }

    fun launchDeviceDetail(appPkg: String, marketPkg: String, context: Context) {
        try {
            // An empty app package leaves nothing to open, so the method returns silently without
            // a toast.
            if (TextUtils.isEmpty(appPkg))
                return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            if (isIntentAvailable(context, intent)) {
                // NEW_TASK lets the start succeed even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                if (marketPkg == "com.xiaomi.market") {
                    ToastUtils.show("您未安装小米应用商店!")
                } else if (marketPkg == "com.huawei.appmarket") {
                    ToastUtils.show("您未安装华为应用市场!")
                } else if (marketPkg == "com.bbk.appstore") {
                    ToastUtils.show("您未安装vivo应用商店!")
                } else if (marketPkg == "com.lenovo.leos.appstore") {
                    ToastUtils.show("您未安装联想应用中心!")
                } else if (marketPkg == "com.gionee.aora.market") {
                    ToastUtils.show("您未安装金立软件商店!")
                } else {
                    ToastUtils.show("您未安装应用商店!")
                }
            }
        } catch (e: Exception) {
            // Any failure while building or starting the intent is only logged, and the caller is
            // not told.
            e.printStackTrace()
        }
    }

    fun isIntentAvailable(context: Context, intent: Intent?): Boolean {
        val packageManager = context.packageManager
        // Returns true when at least one activity resolves the intent; a pinned store package that
        // is not installed resolves nothing.
        val list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES)
        return list.size > 0
    }
}
