/*
 * Declares the toast operations ToastUtils calls, plus a default helper that finds the text view
 * inside a custom toast layout.
 */
package com.alrotix.pdfconverter.view.toast.config

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * 吐司接口，方法与android.widget.Toast一致，由Toast的实现满足
 */
interface IToast {
    fun show()

    fun cancel()

    fun setText(text: CharSequence?)

    fun setView(view: View?)

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int)

    fun setDuration(duration: Int)

    /**
     * 在吐司布局中找显示文字的TextView：优先android.R.id.message，否则第一个TextView
     */
    fun findMessageView(view: View): TextView? {
        // A TextView root is returned as it is. Otherwise the message id is tried, then children
        // are searched depth-first in order, and null means no TextView exists anywhere.
        if (view is TextView) return view
        val message: View? = view.findViewById(android.R.id.message)
        if (message is TextView) return message
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = findMessageView(view.getChildAt(i))
                if (child != null) return child
            }
        }
        return null
    }
}
