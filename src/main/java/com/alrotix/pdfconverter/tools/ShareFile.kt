package com.alrotix.pdfconverter.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alrotix.pdfconverter.bean.Config
import java.io.File

object ShareFile {
    private const val TAG = "ShareFile"

    fun openFile(context: Context, f: File) {
        // The boolean from openFileByApp is ignored; that method reports its own failure with a
        // toast.
        if (!doShare(context, f)) {
            openFileByApp(context, f)
        }
    }

    /*文件选择器方式打开*/
    private fun opFileByContent(context: Context, f: File): Boolean {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri = Uri.fromFile(f)
            // The MIME type comes from the file URI's extension; for example, report.pdf gives the
            // extension pdf, which maps to application/pdf, while an unknown extension gives a
            // null type.
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            // The URI built below points at the parent directory, not the file, while the MIME
            // type still comes from the file's own extension.
            val filePath: File = f.parentFile
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // This uses the .uikit.fileprovider authority, unlike the other two methods, so
                // getUriForFile succeeds only if a provider with that authority covers the
                // directory.
                val fileUri =
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".uikit.fileprovider",
                        filePath
                    )
                intent.setDataAndType(fileUri, mime)
            } else {
                intent.setDataAndType(
                    Uri.fromFile(filePath),
                    mime
                )
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    private fun openFileByApp(context: Context, f: File): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri = Uri.fromFile(f)
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            val mime =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val fileUri =
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileprovider",
                        f
                    )
                intent.setDataAndType(fileUri, mime)
            } else {
                intent.setDataAndType(
                    Uri.fromFile(f),
                    mime
                )
            }
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "打开文件出错，无支持的应用", Toast.LENGTH_LONG).show()
            return false
        }
    }

    /*调用微信分享*/
    private fun doShare(context: Context, f: File): Boolean {
        // The send path needs an Activity, so any other context skips straight to the fallback.
        if (context !is Activity) {
            return false
        }
        if (!f.exists()) {
            log("文件不存在")
            // A missing file is logged and reported with a toast, and openFile then still tries
            // the fallback viewer.
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show()
            return false
        }
        // The API object is created and the app id registered on every call, before the install
        // check.
        val api = WXAPIFactory.createWXAPI(context, Config.WECHAT_APP_ID)
        /*将该app注册到微信*/
        api.registerApp(Config.WECHAT_APP_ID)
        if (!api.isWXAppInstalled) {
            return false
        }
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes: a file of exactly that size passes,
        // and one byte more is refused with a toast and handed to the fallback.
        if (f.length() > 10 * 1024 * 1024) {
            Toast.makeText(context, "文件超过10M", Toast.LENGTH_LONG).show()
            return false
        }
        var filePath: String? = null
        // A content URI is used only when the installed client passes checkVersionValid and the
        // device runs API 24 or later; otherwise the raw absolute path is sent.
        filePath = if (checkVersionValid(context) && checkAndroidNotBelowN()) {
            val fileUri =
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    f
                )
            // The read grant on the URI is given to the client package by name, so it can open the
            // app's provider-backed file.
            context.grantUriPermission(
                "com.tencent.mm", fileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            fileUri.toString()
        } else {
            f.absolutePath
        }
        try {
            val fileObject = WXFileObject()
            fileObject.setFilePath(filePath)
            val message = WXMediaMessage()
            message.mediaObject = fileObject
            //分享文件的名称
            message.title = f.name
            val req = SendMessageToWX.Req()
            // WXSceneSession sends the file into a chat conversation, with the file name shown as
            // the title.
            req.scene = SendMessageToWX.Req.WXSceneSession
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = System.currentTimeMillis().toString()
            req.message = message
            api.sendReq(req)
            // True means the request was handed to the SDK, so openFile does not run the fallback.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    private fun log(msg: String) {
        Log.d(TAG, msg)
    }

    private fun checkVersionValid(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, Config.WECHAT_APP_ID)
        // The client's reported API level is compared against a fixed threshold; below it, callers
        // pass a plain file path instead of a content URI.
        if (api.getWXAppSupportAPI() < 0x27000D00) {
            return false
        }
        return true
    }

    private fun checkAndroidNotBelowN(): Boolean {
        return Build.VERSION.SDK_INT >= 24
    }

}
