/*
 * Streams a conversion result into a file and reports progress. downloadFile registers a listener
 * in DownloadInterceptor.listeners under the task id, requests the file, and copies the body to
 * dir/filename on an io thread. It removes the listener when the stream ends in any way, then
 * delivers success or failure on the main thread. Only one instance exists, created lazily.
 */
package com.alrotix.pdfconverter.download

import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

/**
 * 转换结果下载：写入dir/filename，进度以百分比回调
 */
class DownloadHelper {

    companion object {
        @Volatile
        private var INSTANCE: DownloadHelper? = null

        fun getInstance(): DownloadHelper {
            // The volatile field skips the lock once it is set; the second check inside the lock
            // stops two threads that both saw null from creating two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DownloadHelper().also { INSTANCE = it }
            }
        }
    }

    /**
     * Callbacks run on the main thread. A null dir fails at once, without a request.
     */
    fun downloadFile(
        path: String,
        jwt: String,
        taskId: Int,
        nodeId: String,
        dir: String?,
        filename: String,
        callback: FileDownloadCallback<File>
    ) {
        if (dir == null) {
            callback.onDownLoadFail(IOException("download dir is null"))
            return
        }
        val key = taskId.toString()
        // Starting at -1 makes the first reading, even 0, get posted; after that a post happens
        // only when the whole percent changes.
        var lastPercent = -1
        // 在IO线程读取时回调，百分比变化时才切到主线程通知
        DownloadInterceptor.listeners[key] = { bytesRead, total ->
            if (total > 0) {
                // For example, 512 of 2048 bytes gives 25. The product is computed as Long before
                // dividing, so large files do not overflow. An unknown total of -1 posts nothing.
                val percent = (bytesRead * 100 / total).toInt()
                if (percent != lastPercent) {
                    lastPercent = percent
                    AndroidSchedulers.mainThread().scheduleDirect { callback.onProgress(percent, 100) }
                }
            }
        }
        ApiClient.instance.getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
            .downloadFileUrl(jwt, path, taskId, nodeId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { body ->
                val folder = File(dir)
                if (!folder.exists()) folder.mkdirs()
                val file = File(folder, filename)
                // use closes the response body after the copy, also on failure. If
                // DownloadInterceptor wrapped the body, these reads are what drive the listener
                // above.
                body.use { b ->
                    file.outputStream().use { out -> b.byteStream().copyTo(out) }
                }
                file
            }
            .doFinally { DownloadInterceptor.listeners.remove(key) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file -> callback.onDownLoadSuccess(file) },
                { e -> callback.onDownLoadFail(e) })
    }
}
