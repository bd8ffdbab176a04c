/*
 * A Toast that tracks the TextView holding its message, so setText writes into a custom view as
 * well as through Toast's own handling.
 */
package com.alrotix.pdfconverter.view.toast

import android.app.Application
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alrotix.pdfconverter.view.toast.config.IToast

/**
 * 默认的系统的吐司
 * */
open class SystemToast(application: Application) : Toast(application), IToast
{
    private var mMessageView: TextView? = null

    override fun setView(view: View?) {
        super.setView(view)
        // A null view clears the tracked TextView, leaving setText to the superclass alone.
        if (view == null){
            mMessageView = null
            return
        }
        mMessageView = findMessageView(view)
    }

    override fun setText(text: CharSequence?) {
        super.setText(text)
        if (mMessageView == null) {
            return
        }
        mMessageView!!.text = text
    }
}
