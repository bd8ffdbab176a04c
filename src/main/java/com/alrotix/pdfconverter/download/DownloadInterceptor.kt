/*
 * Reports download progress by wrapping a response body in a source that counts the bytes read.
 * The listener map is keyed by task id: DownloadHelper adds an entry before its request and
 * removes it afterwards. intercept looks up the request's taskId there. Counting happens on
 * whatever thread consumes the body.
 */
package com.alrotix.pdfconverter.download

import java.util.concurrent.ConcurrentHashMap

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * 下载进度拦截器：请求带taskId参数且登记了进度监听时，包装响应体统计已读字节
 */
class DownloadInterceptor : Interceptor {

    companion object {
        /**
         * taskId -> (已读字节, 总字节)，总字节未知时为-1；在读取响应体的线程回调
         */
        val listeners = ConcurrentHashMap<String, (bytesRead: Long, total: Long) -> Unit>()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // The request goes out first. Its response is wrapped only when the URL has a taskId query
        // parameter with a registered listener; otherwise it passes through unchanged.
        val taskId = chain.request().url.queryParameter("taskId") ?: return response
        val listener = listeners[taskId] ?: return response
        val body = response.body ?: return response
        return response.newBuilder().body(ProgressResponseBody(body, listener)).build()
    }

    private class ProgressResponseBody(
        private val body: ResponseBody,
        private val listener: (Long, Long) -> Unit
    ) : ResponseBody() {

        /**
         * lazy wraps the delegate once, so each source() call returns the same counting buffer and
         * the running total is not restarted.
         */
        private val bufferedSource: BufferedSource by lazy { CountingSource(body.source()).buffer() }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = bufferedSource

        private inner class CountingSource(delegate: Source) : ForwardingSource(delegate) {
            private var bytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                // 读到末尾时返回-1，不计入
                if (read != -1L) bytesRead += read
                // Called on every read, including the final -1, with the running total and
                // contentLength, which is -1 when unknown.
                listener(bytesRead, contentLength())
                return read
            }
        }
    }
}
