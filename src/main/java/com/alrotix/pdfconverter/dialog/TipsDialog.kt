/*
 * Shows a title-less prompt dialog with a title whose first two characters are tinted, a message,
 * confirm and cancel buttons and a dismiss icon. The constructor is private, so code outside the
 * class creates it only through the nested Builder. Each Builder call writes straight onto one
 * dialog created with the Builder, and build returns that same instance. The init block inflates
 * the layout and binds the clicks before any setter runs, and onClick routes clicks by view id.
 */
package com.alrotix.pdfconverter.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alrotix.pdfconverter.R

/**
 * 提醒弹框
 */
class TipsDialog private constructor(context: Context) : Dialog(context), View.OnClickListener {

    /**
     * Kept from the constructor so setTitle can look up the tint color.
     */
    protected var mContext: Context = context

    protected var mRootView: View? = null
    protected var mTVTitle: TextView? = null
    protected var mTVDetail: TextView? = null

    protected var mButtonOK: Button? = null
    protected var mButtonCancel: Button? = null
    /**
     * Read only when a button is clicked, so a listener set after show still takes effect; null
     * leaves the button just dismissing.
     */
    protected var mOkClickListener: DialogInterface.OnClickListener? = null
    protected var mCancelClickListener: DialogInterface.OnClickListener? = null
    protected var mButtonDismiss: ImageView? = null


    init {
        initView(context)
    }


    /**
     * requestWindowFeature has to come before setContentView, since Android refuses feature
     * requests once content is set, and the lookups only find views after the layout is set; an id
     * absent from the layout leaves its field null, which the !! setters turn into a
     * NullPointerException.
     */
    protected fun initView(context: Context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tips_layout)

        mRootView = findViewById(R.id.rootView)

        mTVTitle = findViewById(R.id.tvTitle)
        mTVDetail = findViewById(R.id.text_detail)

        mButtonOK = findViewById(R.id.btn_confirm)
        mButtonOK?.setOnClickListener(this)
        mButtonCancel = findViewById(R.id.btn_cancel)
        mButtonCancel?.setOnClickListener(this)
        mButtonDismiss = findViewById(R.id.btn_dismiss);
        mButtonDismiss?.setOnClickListener(this);


        // This color int has a zero alpha byte, so the window background is transparent and only
        // the layout's own drawing shows.
        val window: Window = window!!

        // 设置dialog的背景
        window.setBackgroundDrawable(ColorDrawable(0x00ff00))
    }

    /**
     * The span always covers indices 0 to 2, tinting the first two characters; a title shorter
     * than two characters makes setSpan throw IndexOutOfBoundsException.
     */
    fun setTitle(title: String?) {
        val str = SpannableString(title);
        str.setSpan(ForegroundColorSpan(mContext.getResources().getColor(R.color.blue)),
            0,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTVTitle!!.setText(str)
    }

    fun setMessage(message: String?) {
        mTVDetail!!.setText(message)
    }

    fun setCloseButtonGone() {
        mButtonDismiss?.visibility = View.GONE;
    }

    fun setOnOKButtonListener(onClickListener: DialogInterface.OnClickListener?) {
        mOkClickListener = onClickListener
    }

    fun setOnCancelButtonListener(onClickListener: DialogInterface.OnClickListener?) {
        mCancelClickListener = onClickListener
    }

    fun setOKButtonText(str: String?) {
        mButtonOK!!.setText(str)
    }

    fun setCancelButtonText(str: String?) {
        mButtonCancel!!.setText(str)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_confirm -> {
                onButtonOK()
            }
            R.id.btn_cancel -> {
                onButtonCancel()
            }
            // The dismiss icon closes the dialog without calling either listener.
            R.id.btn_dismiss -> {
                dismiss();
            }
        }
    }

    /**
     * The dialog is dismissed before the callback runs, and which is always 0, so a listener
     * shared by both buttons cannot tell them apart by that argument.
     */
    protected fun onButtonOK() {
        dismiss()
        if (mOkClickListener != null) {
            mOkClickListener?.onClick(this, 0)
        }
    }

    protected fun onButtonCancel() {
        dismiss()
        if (mCancelClickListener != null) {
            mCancelClickListener?.onClick(this, 0)
        }
    }

    /**
     * Each setter is applied to the dialog at once rather than stored, and calling build twice
     * returns the same dialog.
     */
    class Builder(context: Context) {
        private val tipsDialog: TipsDialog = TipsDialog(context)

        fun setTitle(title: String?): Builder {
            tipsDialog.setTitle(title)
            return this
        }

        fun setCloseButtonGone(): Builder {
            tipsDialog.setCloseButtonGone();
            return this;
        }

        fun setMsg(msg: String?): Builder {
            tipsDialog.setMessage(msg)
            return this
        }

        fun setCancelListener(onClickListener: DialogInterface.OnClickListener?): Builder {
            tipsDialog.setOnCancelButtonListener(onClickListener)
            return this
        }

        fun setOkListener(onClickListener: DialogInterface.OnClickListener?): Builder {
            tipsDialog.setOnOKButtonListener(onClickListener)
            return this
        }

        fun setCancel(iscancel: Boolean): Builder {
            tipsDialog.setCancelable(iscancel)
            return this
        }

        fun setOkText(oktxt: String): Builder {
            tipsDialog.setOKButtonText(oktxt)
            return this
        }

        fun setCancelText(canceltxt: String): Builder {
            tipsDialog.setCancelButtonText(canceltxt)
            return this
        }

        fun build(): TipsDialog {
            return tipsDialog
        }

    }
}
