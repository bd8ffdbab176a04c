/*
 * Shows messages through one IToast that init builds from a style. Calls from other threads are
 * posted to a main-looper Handler. showNow cancels the current toast before setting the new text,
 * so the latest message replaces the previous one. The toast's view is a single TextView styled in
 * code from IToastStyle.
 */
package com.alrotix.pdfconverter.view.toast

import android.app.Application
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import com.alrotix.pdfconverter.view.toast.config.IToast
import com.alrotix.pdfconverter.view.toast.config.IToastStyle

/**
 * 吐司工具类：全局一个吐司，任意线程可调用
 */
object ToastUtils {

    private val mHandler = Handler(Looper.getMainLooper())

    private var mToast: IToast? = null

    fun init(application: Application, style: IToastStyle) {
        val toast = SafeToast(application)
        toast.setView(createView(application, style))
        toast.setGravity(style.gravity, style.xOffset, style.yOffset)
        mToast = toast
    }

    /**
     * Null or empty text, or a call before init, shows nothing. Longer than 20 chars shows long.
     */
    fun show(text: CharSequence?) {
        // Nothing is queued for later, so a message sent before init is lost.
        if (text.isNullOrEmpty()) return
        val toast = mToast ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(toast, text)
        } else {
            mHandler.post { showNow(toast, text) }
        }
    }

    private fun showNow(toast: IToast, text: CharSequence) {
        // Cancelling first makes a new message replace one still on screen at once instead of
        // waiting behind it.
        toast.cancel()
        toast.setText(text)
        // For example, a 21-character message shows LENGTH_LONG, and one of exactly 20 shows
        // LENGTH_SHORT.
        toast.setDuration(if (text.length > 20) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast.show()
    }

    //吐司布局：圆角背景的TextView，id为android.R.id.message供Toast.setText查找
    private fun createView(context: Context, style: IToastStyle): TextView {
        val textView = TextView(context)
        textView.id = android.R.id.message
        textView.gravity = Gravity.CENTER
        textView.setTextColor(style.textColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize)
        textView.setPaddingRelative(
            dp2px(context, style.paddingStart.toFloat()),
            dp2px(context, style.paddingTop.toFloat()),
            dp2px(context, style.paddingEnd.toFloat()),
            dp2px(context, style.paddingBottom.toFloat())
        )
        val drawable = GradientDrawable()
        drawable.setColor(style.backgroundColor)
        // The radius is converted from dp like the padding; dp2px truncates, so 5dp at density
        // 2.75 gives 13px.
        drawable.cornerRadius = dp2px(context, style.cornerRadius).toFloat()
        textView.background = drawable
        return textView
    }

    private fun dp2px(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        ).toInt()
    }
}
