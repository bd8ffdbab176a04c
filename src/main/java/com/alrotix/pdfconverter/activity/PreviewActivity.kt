/*
 * Shows a local file and, when a target type is given, converts it on the conversion server and
 * downloads the result. onCreate reads the extras, and initview picks a viewer by source type.
 * convert uploads the file and then requests conversion. getTransStatus polls every two seconds
 * until the task ends, downLoadFile saves the output to the external cache, and
 * showDownLoadSuccess records it and offers view or share. mDialoading carries progress text
 * through all stages, nodeId from the upload feeds the later requests, and the subscriptions share
 * disposable, which onDestroy clears.
 */
package com.alrotix.pdfconverter.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import com.alrotix.pdfconverter.FileDataRepository
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.ConvertFileData
import com.alrotix.pdfconverter.bean.ConvertFileResponseWrapper
import com.alrotix.pdfconverter.bean.StatusData
import com.alrotix.pdfconverter.bean.UpLoadFileData
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.dialog.AdvancedDialog
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.download.DownloadHelper
import com.alrotix.pdfconverter.download.FileDownloadCallback
import com.alrotix.pdfconverter.modules.login.LoginActivity
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.tools.Utils
import com.alrotix.pdfconverter.view.createLoadingDialog
import com.alrotix.pdfconverter.view.LoadingDialog
import com.alrotix.pdfconverter.view.toast.ToastUtils

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 文件预览与转换页面
 * Extras: path, srctype, dsttype (-1 only shows the file), filename.
 */
class PreviewActivity : BaseConvertActivity() {

    /**
     * Conversion paths sent as Api.convert's converttype.
     */
    companion object {
        const val CONVERT_PDF_WORD = "pdf/word"
        const val CONVERT_PDF_EXCEL = "pdf/excel"
        const val CONVERT_PDF_PPT = "pdf/ppt"
        const val CONVERT_PDF_TXT = "pdf/txt"
        const val CONVERT_PDF_HTML = "pdf/html"
        /**
         * Also used for any PDF target not matched in getConvertPath, which includes
         * DOCUMENT_TYPE_IMAGE.
         */
        const val CONVERT_PDF_IMAGE = "pdf/image"
        const val CONVERT_WORD_PDF = "word/pdf"
        const val CONVERT_EXCEL_PDF = "excel/pdf"
        const val CONVERT_PPT_PDF = "ppt/pdf"
        const val CONVERT_TXT_PDF = "txt/pdf"
        const val CONVERT_HTML_PDF = "html/pdf"

        /**
         * A PDF source is chosen by its target type; any other source converts to PDF.
         */
        fun getConvertPath(srctype: Int, dsttype: Int): String {
            // Example: srctype 0 (PDF) with dsttype 2 (Excel) gives pdf/excel, while dsttype 6
            // (IMAGE) or any unmatched value gives pdf/image.
            if (srctype == Config.DOCUMENT_TYPE_PDF) {
                return when (dsttype) {
                    Config.DOCUMENT_TYPE_Word -> CONVERT_PDF_WORD
                    Config.DOCUMENT_TYPE_Excel -> CONVERT_PDF_EXCEL
                    Config.DOCUMENT_TYPE_PPT -> CONVERT_PDF_PPT
                    Config.DOCUMENT_TYPE_TXT -> CONVERT_PDF_TXT
                    Config.DOCUMENT_TYPE_HTML -> CONVERT_PDF_HTML
                    else -> CONVERT_PDF_IMAGE
                }
            }
            // Non-PDF sources ignore dsttype: srctype 1 (Word) gives word/pdf whatever the target,
            // and HTML or any other unmatched source gives html/pdf.
            return when (srctype) {
                Config.DOCUMENT_TYPE_Word -> CONVERT_WORD_PDF
                Config.DOCUMENT_TYPE_Excel -> CONVERT_EXCEL_PDF
                Config.DOCUMENT_TYPE_PPT -> CONVERT_PPT_PDF
                Config.DOCUMENT_TYPE_TXT -> CONVERT_TXT_PDF
                else -> CONVERT_HTML_PDF
            }
        }

        /**
         * 目标类型对应的文件后缀，图片打包为zip
         */
        fun getFileExt(type: Int): String {
            // Unmatched types, PDF and -1 included, fall to .pdf; for example, 5 gives .pptx.
            return when (type) {
                Config.DOCUMENT_TYPE_Word -> ".docx"
                Config.DOCUMENT_TYPE_Excel -> ".xlsx"
                Config.DOCUMENT_TYPE_PPT -> ".pptx"
                Config.DOCUMENT_TYPE_TXT -> ".txt"
                Config.DOCUMENT_TYPE_HTML -> ".html"
                Config.DOCUMENT_TYPE_IMAGE -> ".zip"
                else -> ".pdf"
            }
        }
    }

    var mPath = ""
    var mSrcType = Config.DOCUMENT_TYPE_PDF
    /**
     * -1 is the default when the extra is absent and means view only. initview checks it, and it
     * is passed again when reopening a converted file.
     */
    var mDstType = -1
    var mFileName = ""
    /**
     * Created in convert's onSubscribe and reused for progress text by the polling and download
     * stages; every dismiss goes through ?. so it does nothing before the dialog exists.
     */
    var mDialoading: LoadingDialog? = null
    /**
     * Holds the status poll subscription so onNext can end the repeating requests.
     */
    var mDisposeStatus: Disposable? = null
    /**
     * Stays empty until an upload succeeds; the status and download requests both send it, so they
     * depend on convert having set it first.
     */
    var nodeId = ""
    /**
     * Collects the upload and convert chain, the status poll and the history insert, so one clear
     * stops all of them.
     */
    val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        mPath = intent.getStringExtra("path") ?: ""
        mSrcType = intent.getIntExtra("srctype", Config.DOCUMENT_TYPE_PDF)
        mDstType = intent.getIntExtra("dsttype", -1)
        // Without a filename extra the title falls back to the last path segment, for example
        // report.pdf for /x/report.pdf.
        mFileName = intent.getStringExtra("filename") ?: File(mPath).name
        findViewById<TextView>(R.id.text_title).text = mFileName

        //分享初始化
        api = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, false)
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, this, Config.APP_AUTHORITIES)
        initShareBoard()

        initview()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes every added subscription, which ends a status poll still running when
        // the page closes mid-conversion.
        disposable.clear()
    }

    fun initview() {
        // dsttype -1 only shows the file, so the convert button is hidden.
        findViewById<MaterialButton>(R.id.btn_convert).visibility =
            if (mDstType >= 0) View.VISIBLE else View.GONE
        // Only PDF to Excel has advanced settings.
        findViewById<TextView>(R.id.text_advanced).visibility =
            if (mSrcType == Config.DOCUMENT_TYPE_PDF && mDstType == Config.DOCUMENT_TYPE_Excel) View.VISIBLE else View.GONE

        val webview = findViewById<WebView>(R.id.webview)
        // PDFs open in the bundled pdf.js viewer page, which receives the file's path as its file
        // query parameter; images, text and HTML load straight into the WebView.
        when (mSrcType) {
            Config.DOCUMENT_TYPE_PDF -> {
                val settings: WebSettings = webview.settings
                // The viewer page needs JavaScript, and the file-URL access flags let that asset
                // page read the local file named in its query.
                settings.javaScriptEnabled = true
                settings.allowFileAccess = true
                settings.allowFileAccessFromFileURLs = true
                settings.allowUniversalAccessFromFileURLs = true
                webview.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=file://$mPath")
            }
            Config.DOCUMENT_TYPE_IMAGE, Config.DOCUMENT_TYPE_TXT, Config.DOCUMENT_TYPE_HTML -> {
                webview.settings.allowFileAccess = true
                webview.loadUrl("file://$mPath")
            }
            else -> {
                // Word, Excel and PPT have no renderer here: show the name and size instead.
                webview.visibility = View.GONE
                val info = findViewById<TextView>(R.id.text_fileinfo)
                // The size comes from File.length, which is 0 for a missing file.
                info.text = mFileName + "\n" + Utils.readableFileSize(File(mPath).length())
                info.visibility = View.VISIBLE
            }
        }
    }

    fun back(view: View) {
        finish()
    }

    //Excel高级设置
    fun advanced(view: View) {
        AdvancedDialog(this).show()
    }

    fun convert(view: View) {
        // A user who is not logged in is sent to the login screen and nothing is uploaded.
        if (!Constants.isLogin) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // This token goes with the upload and convert requests and is handed on to getTransStatus;
        // downLoadFile reads it again itself.
        val jwt = MMKV.defaultMMKV().decodeString(Config.JWT)
        val file = File(mPath)
        // The multipart field is named file and carries the original file name; the body streams
        // from disk when the request is sent.
        val part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        )
        // Thread hops: the upload runs on io, doOnNext runs on main for the dialog and toasts, and
        // flatMap moves back to io to build the convert request.
        ApiClient.instance
            .getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
            .uploadfile(jwt, part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // A failed upload is reported here, because it never reaches the subscriber's
                // onNext.
                if (Config.STATE_FAIL == it.status) {
                    // Codes 201, 202 and 203 go to showNoVipDialog with the server message; any
                    // other failure code only shows the message as a toast.
                    if (it.data.code == 201 || it.data.code == 202 || it.data.code == 203) {
                        showNoVipDialog(it.data.message)
                    } else {
                        ToastUtils.show(it.data.message)
                    }
                    mDialoading?.dismiss()
                } else {
                    // The upload succeeded, so the text now reports conversion while the convert
                    // request is sent.
                    mDialoading?.setMsg("正在转换0%")
                }
            }
            .observeOn(Schedulers.io())
            .flatMap(object :
                Function<ConvertFileResponseWrapper<UpLoadFileData>,
                        ObservableSource<ConvertFileResponseWrapper<ConvertFileData>>> {
                @Throws(Exception::class)
                override fun apply(t: ConvertFileResponseWrapper<UpLoadFileData>): ObservableSource<ConvertFileResponseWrapper<ConvertFileData>> {
                    // Only the success status starts conversion; the request map carries the
                    // upload's fileId, name and nid.
                    return if (Config.STATE_SUCCESS.equals(t.status)) {
                        val map = HashMap<String, Any>()
                        map.put("fileId", t.data.fileId)
                        map.put("name", t.data.name)
                        map.put("nodeId", t.data.nid)
                        // nodeId is kept for getTransStatus and downLoadFile.
                        nodeId = t.data.nid
                        // Same PDF-to-Excel condition that shows the advanced link in initview, so
                        // the setting is sent only when the user could have changed it.
                        if (mSrcType == Config.DOCUMENT_TYPE_PDF && mDstType == Config.DOCUMENT_TYPE_Excel) {
                            // AdvancedDialog的选择
                            map.put("excelSetting", MMKV.defaultMMKV().decodeInt(Config.EXCEL_SETTING))
                        }
                        ApiClient.instance
                            .getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
                            .convert(jwt, getConvertPath(mSrcType, mDstType), map)
                    } else {
                        // An empty stream, so a failed upload never calls onNext or onError.
                        Observable.create { it.onComplete() }
                    }
                }
            }).subscribe(object : Observer<ConvertFileResponseWrapper<ConvertFileData>> {
                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                    // onSubscribe runs on the thread that calls subscribe, which is main here,
                    // before the upload begins, so the dialog appears at once.
                    mDialoading = createLoadingDialog(this@PreviewActivity, "正在上传文件...")
                    mDialoading?.show()
                }

                override fun onNext(convertFileData: ConvertFileResponseWrapper<ConvertFileData>) {
                    // A successful convert response carries the taskId that both the poll and the
                    // download use; the dialog stays open for them.
                    if (Config.STATE_SUCCESS.equals(convertFileData.status)) {
                        //轮询状态
                        getTransStatus(convertFileData.data.taskId, jwt)
                    } else {
                        mDialoading?.dismiss()
                        val code = convertFileData.data.code
                        // Same code split as an upload failure in doOnNext; the dialog is already
                        // closed, so the flow ends here.
                        if (code == 201 || code == 202 || code == 203) {
                            showNoVipDialog(convertFileData.data.message)
                        } else {
                            ToastUtils.show(convertFileData.data.message)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors from the upload, from doOnNext or from the convert request all land
                    // here with the errortran prefix, and the dialog is closed.
                    ToastUtils.show("errortran:" + e.message)
                    mDialoading?.dismiss()
                }

                override fun onComplete() {

                }

            })
    }

    fun getTransStatus(
        taskid: Int,
        jwt: String,
    ) {
        // The status request sends the nodeId stored by convert together with this task id.
        val map = HashMap<String, Any>()
        map.put("nodeId", nodeId)
        map.put("taskId", taskid)
        // repeatWhen resubscribes to the whole request two seconds after each completion, so the
        // poll has no end of its own. onNext disposes it when the task finishes or fails, and an
        // error or onDestroy's clear also stops it.
        ApiClient.instance
            .getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
            .getstatus(
                jwt,
                "pdf/getStatus",
                map
            )
            .repeatWhen {
                // Sent again 2 seconds after each request completes, until disposed.
                it.delay(2, TimeUnit.SECONDS)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ConvertFileResponseWrapper<StatusData>> {
                override fun onSubscribe(d: Disposable) {
                    mDisposeStatus = d
                    // Also added to disposable, so closing the page stops polling.
                    disposable.add(d)
                }

                override fun onNext(t: ConvertFileResponseWrapper<StatusData>) {
                    // Three outcomes. Finished stops the poll and starts the download. Started
                    // updates the percentage. Anything else, either a fail status or another task
                    // state, stops polling and shows the server message.
                    if (Config.STATE_SUCCESS.equals(t.status) && Config.TRANS_STATE_SUCCESS.equals(
                            t.data.status
                        )
                    ) {
                        // Disposed before downloading so no further status request fires once the
                        // result is fetched.
                        mDisposeStatus?.dispose()
                        //下载
                        mDialoading?.setMsg("正在下载0%")
                        downLoadFile(taskid)
                    } else if (Config.STATE_SUCCESS.equals(t.status) && Config.TRANS_STATE_STARTED.equals(
                            t.data.status
                        )
                    ) {
                        //正在转换
                        mDialoading?.setMsg("正在转换" + t.data.position + "%")
                    } else {
                        mDisposeStatus?.dispose()
                        mDialoading?.dismiss()
                        ToastUtils.show("转换过程出现:" + t.data.message)
                    }
                }

                override fun onError(e: Throwable) {
                    // An error ends the repeating stream, so polling stops here as well.
                    ToastUtils.show("error:" + e.message)
                    mDialoading?.dismiss()
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Writes into getExternalCacheDir; when that is null, DownloadHelper reports failure and
     * onDownLoadFail shows the toast.
     */
    fun downLoadFile(
        taskid: Int
    ) {
        // Source name plus a millisecond timestamp, with the target type's extension.
        val filename = File(mPath).nameWithoutExtension + "_" + System.currentTimeMillis() + getFileExt(mDstType)
        // Read from storage again here rather than passed down from convert.
        val jwt = MMKV.defaultMMKV().decodeString(Config.JWT)
        DownloadHelper.getInstance()
            .downloadFile(
                "pdf/download",
                jwt,
                taskid,
                nodeId,
                this.getExternalCacheDir()?.absolutePath,
                filename, object : FileDownloadCallback<File> {
                    override fun onDownLoadSuccess(t: File) {
                        mDialoading?.dismiss()
                        // The saved file's path and the generated name go on to the success
                        // dialog.
                        showDownLoadSuccess(t.absolutePath, filename)
                    }

                    override fun onDownLoadFail(e: Throwable?) {
                        mDialoading?.dismiss()
                        ToastUtils.show("下载失败," + (e?.message))
                    }

                    override fun onProgress(progress: Int, total: Int) {
                        // DownloadHelper passes 100 as total, so progress is already a percentage.
                        mDialoading?.setMsg("正在下载" + progress + "%")
                    }
                }
            )
    }

    fun showDownLoadSuccess(path: String, filename: String) {
        val file = File(path)
        val time = System.currentTimeMillis()
        // The history key hashes the file name joined with the current millis, so saving again at
        // another millisecond gives a different key; the 16 is passed to Utils.md5 as it stands.
        val md5 = Utils.md5(
            file.name + time,
            "utf-8",
            16
        )
        // The record stores mDstType, since the file on disk is the converted output.
        val item =
            FileHistory(
                file.name,
                md5,
                path,
                time, file.length(), mDstType
            )
        // If insertFile returns null nothing is scheduled; otherwise the insert runs on io, its
        // result is ignored, and its subscription joins disposable.
        FileDataRepository.getInstance().insertFile(item)?.let {
            disposable.add(
                it.subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {}
            )
        }
        // The dialog cannot be cancelled, so the user must pick view or share.
        TipsDialog.Builder(this)
            .setTitle("转换成功")
            .setMsg("文件转换成功")
            .setOkText("查看")
            .setCancelText("分享")
            .setCancel(false)
            .setOkListener { dialog, which ->
                val intent = Intent(this, PreviewActivity::class.java)
                // Reopens this activity as a view-only page on the converted file. The target type
                // becomes the source type, and dsttype -1 hides the convert button. finish then
                // removes this page so back skips it.
                intent.putExtra("path", path)
                intent.putExtra("srctype", mDstType)
                intent.putExtra("dsttype", -1)
                intent.putExtra("filename", filename)
                startActivity(intent)
                finish()
            }
            .setCancelListener { dialog, which -> share(path) }.build().show()
    }

    /**
     * 弹出分享菜单，与MainActivity.share相同
     */
    fun share(path: String) {
        mFilePath = path
        darkenBackground(0.5f)
        mPopShare?.let {
            // Measured with UNSPECIFIED specs, then sized to the content's natural height.
            it.contentView.measure(0, 0)
            it.height = it.contentView.measuredHeight
            it.showAtLocation(findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
        }
    }
}
