/*
 * Base activity that shares the file at mFilePath from a bottom popup menu. A subclass must assign
 * api and mTencent and call initShareBoard before the menu handlers run, since those handlers use
 * mPopShare, api and mTencent with !!. The IWXAPI branch hands the file to ShareFile.openFile. The
 * Tencent branch builds an ACTION_SEND intent with a content or file Uri and a MIME type taken
 * from the file extension. Dismissing the popup restores full window opacity through
 * darkenBackground.
 */
package com.alrotix.pdfconverter.activity

import android.app.ActionBar
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.tools.ShareFile
import com.alrotix.pdfconverter.view.toast.ToastUtils
import java.io.File
import java.util.Locale

/**
 * base分享Activity
 */
open class BaseShareActivity : BaseActivity() {
    var api: IWXAPI? = null
    var mTencent: Tencent? = null
    var mPopShare: PopupWindow? = null
    //待分享文件路径
    var mFilePath = ""

    /**
     * 活动背景变暗
     */
    fun darkenBackground(bgAlpha: Float) {
        // Alpha below 1 dims the activity window. The dismiss listener passes 1f to undo it.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = bgAlpha
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }

    /**
     * 初始化分享弹出菜单
     */
    fun initShareBoard() {
        val contentView = LayoutInflater.from(this).inflate(
            R.layout.layout_pop_share, null, false
        )
        // Full screen width, content height. This class never shows the popup itself.
        mPopShare = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        mPopShare?.setOutsideTouchable(true)
        mPopShare?.setAnimationStyle(R.style.PopMenuAnimation)
        mPopShare?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                darkenBackground(1f)
            }
        });
    }


    fun sharewechat(view: View) {
        mPopShare!!.dismiss()
        if (!api!!.isWXAppInstalled) {
            ToastUtils.show( getString(R.string.noinstalledwechat))
        } else {
            // mFilePath starts empty, so it must be set before any share handler runs.
            val file = File(mFilePath)
            ShareFile.openFile(this@BaseShareActivity, file)
        }
    }


    fun shareqq(view: View) {
        mPopShare!!.dismiss()
        if (!mTencent!!.isQQInstalled(this@BaseShareActivity)) {
            ToastUtils.show( getString(R.string.noinstalledqq))
        } else {
            shareQQFriend()
        }
    }


    fun cancelshare(view: View) {
        mPopShare!!.dismiss()
    }

    /**
     * qq分享
     */
    fun shareQQFriend() {
        val file = File(mFilePath)
        //通过FileProvider创建一个content类型的Uri，进行封装
        var fileUri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //第二个参数为Manifest文件中provider标签中的authorities属性
            fileUri = FileProvider.getUriForFile(applicationContext, Config.APP_AUTHORITIES, file)
        } else {
            fileUri = Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.type = getMIMEType(file)
        // With the package fixed, resolveActivity returns null when that app cannot take the
        // intent, which leads to the toast below instead of an exception.
        intent.setPackage("com.tencent.mobileqq"); //需要精确分享到qq
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            ToastUtils.show("没有可以处理该文件的应用")
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     */
    private fun getMIMEType(file: File): String {
        // Returned for names with no dot and for extensions that match no branch.
        var type = "application/msword"
        val fName = file.name
        /* 取得扩展名 */
        val dotIndex = fName.lastIndexOf(".")
        if (dotIndex < 0) {
            return type
        }
        // end keeps the dot and is lowercased, so "Report.PDF" gives ".pdf" and then
        // application/pdf. The checks below run in order and use contains, so ".docx", ".xlsx" and
        // ".pptx" map to the older Office types, and ".html" matches "htm".
        val end = fName.substring(dotIndex, fName.length).lowercase(Locale.ROOT)
        if (TextUtils.isEmpty(end)) {
            return type
        }
        /* 依扩展名的类型决定MimeType */
        type = if (end.contains("doc")) {
            "application/msword"
        } else if (end.contains("pdf")) {
            "application/pdf"
        } else if (end.contains("txt")) {
            "text/plain"
        } else if (end.contains("ppt")) {
            "application/vnd.ms-powerpoint"
        } else if (end.contains("xls")) {
            "application/vnd.ms-excel"
        } else if (end.contains("htm")) {
            "text/html"
        } else {
            "application/msword"
        }
        return type
    }
}
