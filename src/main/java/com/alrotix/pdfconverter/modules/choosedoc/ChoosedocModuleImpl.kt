/*
 * Finds documents of one type in the MediaStore files table and hands them to a listener. scanfile
 * turns the type into a selection on the file path or MIME type and runs the query on an io
 * thread. Each row whose file still exists becomes a FileInfoBean, and the whole list is delivered
 * once on the main thread. Each subscription is kept in a CompositeDisposable so that cancel() can
 * stop pending deliveries.
 */
package com.alrotix.pdfconverter.modules.choosedoc

import android.content.Context
import android.provider.MediaStore

import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.FileInfoBean
import com.alrotix.pdfconverter.modules.choosedoc.inter.ChoosedocModule
import com.alrotix.pdfconverter.modules.choosedoc.inter.ChoosedocPresenter
import com.alrotix.pdfconverter.view.toast.ToastUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class ChoosedocModuleImpl : ChoosedocModule {
    override fun scanfile(type: Int, context: Context, onScanListener: ChoosedocPresenter.OnScanListener) {
        var args = ""
        if (type == Config.DOCUMENT_TYPE_PDF) {
            // LIKE '%.pdf' matches any path ending in .pdf. The Word, Excel and PPT types join the
            // old and new extensions with OR.
            args = MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".pdf"+"'"
        } else if (type == Config.DOCUMENT_TYPE_Word) {
            args = MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".doc'" + " OR " +
                    MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".docx'"
        } else if (type == Config.DOCUMENT_TYPE_Excel) {
            args = MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".xls'" + " OR " +
                    MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".xlsx'"
        } else if (type == Config.DOCUMENT_TYPE_TXT) {
            // Text and HTML files are selected by MIME type rather than by extension.
            args = MediaStore.Files.FileColumns.MIME_TYPE + "=" + "'text/plain'"
        } else if (type == Config.DOCUMENT_TYPE_HTML) {
            args = MediaStore.Files.FileColumns.MIME_TYPE + "=" + "'text/html'"
        } else if (type == Config.DOCUMENT_TYPE_PPT) {
            args = MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".ppt'" + " OR " +
                    MediaStore.Files.FileColumns.DATA + " LIKE " + "'%" + ".pptx'"
        }
        Observable.create(ObservableOnSubscribe<ArrayList<FileInfoBean>> { emitter ->
            val fileAddList: ArrayList<FileInfoBean> = arrayListOf()
            val cr = context.contentResolver
            // Queries the external volume's files table, newest first by DATE_ADDED.
            val fileUri = MediaStore.Files.getContentUri("external")
            val cursor = cr.query(fileUri,
                arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE),
                args, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")

            // A null cursor yields an empty list, which is still emitted to the listener.
            cursor?.use {
                while (it.moveToNext()) {
                    val title: String = it.getString(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE))
                    val path: String = it.getString(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    val date_added = it.getInt(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                    val size = it.getLong(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                    // Rows whose file is no longer on disk are skipped.
                    if (File(path).exists()) {
                        // DATE_ADDED is in seconds. Widening it to Long before multiplying avoids
                        // Int overflow: for example, 3,000,000 s times 1000 gives 3,000,000,000
                        // ms, which is beyond Int.MAX_VALUE.
                        val fib = FileInfoBean(path, title, (date_added.toLong() * 1000), size, type)
                        fileAddList.add(fib)
                    }
                }
            }
            emitter.onNext(fileAddList)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<FileInfoBean>> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the subscription lets cancel() dispose it.
                    addDisposable(d)
                }

                override fun onNext(t: ArrayList<FileInfoBean>) {
                    // Runs on the main thread because of observeOn, so the listener may update
                    // views.
                    onScanListener.scanresult(t)
                }

                override fun onError(e: Throwable) {
                    // A query failure ends the stream with only a toast, and the listener gets no
                    // result.
                    ToastUtils.show("error:" + e.message)
                }

                override fun onComplete() {

                }

            })
    }

    protected var compositeDisposable: CompositeDisposable? = null

    fun cancel() {
        // Disposing stops deliveries still in flight. A CompositeDisposable disposed this way also
        // disposes anything added to it later.
        if (compositeDisposable != null && !compositeDisposable!!.isDisposed) {
            compositeDisposable!!.dispose()
        }
    }

    protected fun addDisposable(disposable: Disposable?) {
        if (disposable == null) return
        if (compositeDisposable == null) {
            // Created lazily on the first subscription.
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }
}
