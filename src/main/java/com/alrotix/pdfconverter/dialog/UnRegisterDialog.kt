/*
 * Shows a title-less authorization prompt with a tinted title, two message lines and confirm and
 * cancel buttons. The constructor is public, and the callbacks are plain View.OnClickListener
 * values kept in public fields that the Builder assigns directly. initView, run from the init
 * block, inflates the layout. It wraps each button in a listener that dismisses the dialog and
 * then forwards the clicked view to the stored callback. The Builder creates one dialog up front,
 * applies every setting to it immediately and returns that instance from build.
 */
package com.alrotix.pdfconverter.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.alrotix.pdfconverter.R

/**
 * 未授权弹框
 */
class UnRegisterDialog(context: Context) : Dialog(context) {

    protected var mRootView: View? = null
    protected var mTVTitle: TextView? = null
    protected var mTVDetail0: TextView? = null
    protected var mTVDetail1: TextView? = null

    protected var mButtonOK: Button? = null
    protected var mButtonCancel: Button? = null
    /**
     * Public so the Builder can assign it; read only when the button is clicked, so it may be set
     * any time before then.
     */
    var mOkClickListener: View.OnClickListener? = null
    var mCancelClickListener: View.OnClickListener? = null


    init {
        initView(context)
    }


    /**
     * requestWindowFeature has to precede setContentView, and the view lookups only succeed once
     * the layout is set.
     */
    protected fun initView(context: Context) {

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_unregister_layout)

        mRootView = findViewById(R.id.rootView)

        mTVTitle = findViewById(R.id.tvTitle)
        mTVDetail0 = findViewById(R.id.text_detail)
        mTVDetail1 = findViewById(R.id.text_detail1)

        mButtonOK = findViewById(R.id.btn_confirm)
        mButtonOK?.setOnClickListener(
            object : View.OnClickListener {
                // Dismisses first, then hands the confirm button view itself to the callback; with
                // no callback set, the click only closes the dialog.
                override fun onClick(v: View?) {
                    dismiss()
                    if (mOkClickListener != null) {
                        mOkClickListener?.onClick(v)
                    }
                }
            })
        mButtonCancel = findViewById(R.id.btn_cancel)
        mButtonCancel?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    if (mCancelClickListener != null) {
                        mCancelClickListener?.onClick(v)
                    }
                }
            })

        val window: Window = window!!

        // 设置dialog的背景
        window.setBackgroundDrawable(ColorDrawable(0x00ff00))
    }

    fun setTitle(title: String?) {
        val str = SpannableString(title);
        // Tints characters 0 and 1 only; a title shorter than two characters makes setSpan throw
        // IndexOutOfBoundsException.
        str.setSpan(ForegroundColorSpan(getContext().getResources().getColor(R.color.blue)),
            0,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTVTitle!!.setText(str)
    }

    fun setMessage(message: String?) {
        mTVDetail0!!.setText(message)
    }

    fun setConfirmMessage(message: String?) {
        mTVDetail1!!.setText(message)
    }

    fun setOKButtonText(str: String?) {
        mButtonOK!!.setText(str)
    }

    fun setCancelButtonText(str: String?) {
        mButtonCancel!!.setText(str)
    }

    /**
     * Takes a View visibility constant such as View.GONE, letting a caller hide the confirm button
     * and leave only cancel.
     */
    fun setButtonOKVisibility(view: Int) {
        mButtonOK!!.setVisibility(view)
    }

    class Builder(context: Context?) {
        /**
         * A null context fails here with a NullPointerException from the !! before any dialog
         * exists.
         */
        private val unRegisterDialog: UnRegisterDialog = UnRegisterDialog(context!!)

        fun setTitle(title: String?): Builder {
            unRegisterDialog.setTitle(title)
            return this
        }

        fun setMsg(msg: String): Builder {
            unRegisterDialog.setMessage(msg)
            return this
        }

        fun setConfirmMsg(msg: String?): Builder {
            unRegisterDialog.setConfirmMessage(msg)
            return this
        }

        fun setOKButton(msg: String?): Builder {
            unRegisterDialog.setOKButtonText(msg)
            return this
        }

        fun setCancelButton(msg: String?): Builder {
            unRegisterDialog.setCancelButtonText(msg)
            return this
        }

        fun setOkListener(onClickListener: View.OnClickListener?): Builder {
            unRegisterDialog.mOkClickListener = onClickListener
            return this
        }

        fun setCancelListener(onClickListener: View.OnClickListener?): Builder {
            unRegisterDialog.mCancelClickListener = onClickListener
            return this
        }

        fun setCancel(iscancel: Boolean): Builder {
            unRegisterDialog.setCancelable(iscancel)
            return this
        }

        fun build(): UnRegisterDialog {
            return unRegisterDialog
        }

    }
}
