/*
 * Receives a download's result or progress; DownloadHelper passes a percentage as progress with
 * total 100.
 */
package com.alrotix.pdfconverter.download

/**
 * 文件下载回调，均在主线程回调
 */
interface FileDownloadCallback<T> {
    fun onDownLoadSuccess(t: T)

    fun onDownLoadFail(e: Throwable?)

    // progress/total，total为100时即百分比
    fun onProgress(progress: Int, total: Int)
}
