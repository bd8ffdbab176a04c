package com.alrotix.pdfconverter.base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 所有Activity的基类：统一管理订阅，页面销毁时取消
 */
open class BaseActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Null is ignored; a subscription added after onDestroy is disposed at once.
     */
    fun addDisposable(disposable: Disposable?) {
        if (disposable == null) return
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
