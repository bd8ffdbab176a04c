/*
 * RxJava Observer base that turns the server's result and errMsg fields into success and failure
 * callbacks. onNext reads those fields by reflection from the subclass's concrete type argument,
 * and onError routes transport errors to failure.
 */
package com.alrotix.pdfconverter.network

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.reflect.ParameterizedType

abstract class BaseResponse<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        onsubscribe(d)
    }
    abstract fun onsubscribe(d: Disposable)
    override fun onNext(result: T) {
        // The subclass must extend BaseResponse<X> directly with a concrete X, and X must declare
        // an Int field named result itself, since getDeclaredField skips inherited fields.
        val clz = deSerializable()
        val resultField = clz.getDeclaredField("result")
        resultField.isAccessible = true
        val code: Int = resultField.get(result) as Int
        // Only codes 0 and 1 are handled; any other code calls neither success nor failure.
        when (code) {
            //失败
            0 -> {
                val errMsgField = clz.getDeclaredField("errMsg")
                errMsgField.isAccessible = true
                val errmsg : String = errMsgField.get(result) as String
                failure(errmsg)
            }

            //成功
            1 -> {
                success(result)
            }
        }
    }

    override fun onError(e: Throwable) {
        // An exception with a null message reaches neither callback.
        e.message?.let { failure(it) }
    }

    override fun onComplete() {
    }
    private fun deSerializable(): Class<*> {
        //返回表示此 Class 所表示的实体（类、接口、基本类型或 void）的直接父类的 Type。
        val superClass = this::class.java.genericSuperclass
        //取 superClass 的第一个泛型参数
        return (superClass as ParameterizedType).actualTypeArguments[0] as Class<*>
    }
    abstract fun success(data: T)
    abstract fun failure(data: String)
}
