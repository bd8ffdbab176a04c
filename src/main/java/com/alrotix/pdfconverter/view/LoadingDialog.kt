/*
 * A non-cancelable dialog showing an animated image and an optional message. The message
 * constructor stores the text, then inflates the layout, starts the animation and sets the content
 * view; setMsg changes the text later.
 */
package com.alrotix.pdfconverter.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.animation.AnimationUtils

import com.alrotix.pdfconverter.R

/**
 * 一个动画dialog
 */
class LoadingDialog : Dialog {
    private var msg: String? = null
    private var mTextMsg: TextView? = null

    /**
     * msg must be assigned before initview, which reads it to fill and to show or hide the text.
     */
    constructor(context: Context, msg: String?) : this(context, R.style.loading_dialog) {
        this.msg = msg
        initview()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    private fun initview() {
        val v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)// 得到加载view
        val layout = v.findViewById<RelativeLayout>(R.id.dialog_view)// 加载布局
        // loading_dialog中的ImageView
        val loadingImage = v.findViewById<ImageView>(R.id.imageView1)
        mTextMsg = v.findViewById<TextView>(R.id.textView1)
        // 加载动画
        val animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation)
        // 使用ImageView显示动画
        loadingImage.startAnimation(animation)

        mTextMsg!!.text = msg
        // A null or empty message collapses the text view with GONE.
        if (TextUtils.isEmpty(msg)) {
            mTextMsg!!.visibility = View.GONE
        } else {
            mTextMsg!!.visibility = View.VISIBLE
            mTextMsg!!.text = msg
        }

        this.setCancelable(false)// 不可以用“返回键”取消
        this.setContentView(layout)// 设置布局
    }
    /**
     * Needs initview to have run, or mTextMsg is null and this throws; visibility is untouched, so
     * a dialog created without a message keeps its text hidden.
     */
    fun setMsg(msg: String?) {
        mTextMsg!!.text = msg
    }
}
