/*
 * Shows a rename prompt: a title, an edit field filled with the old name, and confirm and cancel
 * buttons. Because the constructor is private, it can only be created through the nested Builder.
 * The Builder creates the dialog at once, so each setter writes straight into views found during
 * init, and build returns that same instance. Confirm rejects an empty field with a toast;
 * otherwise it dismisses and passes the entered text to the OnDialogClickListener. Cancel
 * dismisses and calls the DialogInterface listener; the dialog itself handles both buttons'
 * clicks, routed by view id.
 */
package com.alrotix.pdfconverter.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.inter.OnDialogClickListener
import com.alrotix.pdfconverter.view.toast.ToastUtils

class RenameDialog private constructor(context: Context) : Dialog(context), View.OnClickListener {
    protected var mRootView: View? = null
    protected var mTVTitle: TextView? = null
    protected var mTVDetail: EditText? = null
    protected var mButtonCancel: Button? = null
    protected var mButtonOK: Button? = null
    protected var mContext: Context
    protected var mOkClickListener: OnDialogClickListener? = null
    protected var mCancelClickListener: DialogInterface.OnClickListener? = null
    class Builder(context: Context) {

        /**
         * Created when the Builder is constructed, so repeated build calls return the same dialog,
         * and setters called after build still affect it.
         */
        private val renameDialog: RenameDialog = RenameDialog(context)

        fun setTitle(title: String?): Builder {
            renameDialog.setTitle(title)
            return this
        }

        fun setOldname(oldname:String?): Builder {
            renameDialog.setOldname(oldname)
            return this
        }

        fun setCancelListener(onClickListener: DialogInterface.OnClickListener?): Builder {
            renameDialog.setOnCancelButtonListener(onClickListener)
            return this
        }

        fun setOkListener(onClickListener: OnDialogClickListener?): Builder {
            renameDialog.setOnOKButtonListener(onClickListener)
            return this
        }

        fun setCancel(iscancel: Boolean): Builder {
            renameDialog.setCancelable(iscancel)
            return this
        }

        fun setOkText(oktxt: String): Builder {
            renameDialog.setOKButtonText(oktxt)
            return this
        }

        fun setCancelText(canceltxt:String):Builder{
            renameDialog.setCancelButtonText(canceltxt)
            return this
        }

        fun build(): RenameDialog {
            return renameDialog
        }
    }

    init {
        mContext = context
        initView(mContext)
    }

    protected fun initView(context: Context?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rename_layout)
        mRootView = findViewById(R.id.rootView)
        mTVTitle = findViewById(R.id.tvTitle)
        mTVDetail = findViewById(R.id.text_detail)
        mButtonOK = findViewById(R.id.btn_confirm)
        // The null checks let a layout omit a button without failing here, although the matching
        // text setters below throw when their button is missing.
        if (mButtonOK != null) {
            mButtonOK!!.setOnClickListener(this)
        }
        mButtonCancel = findViewById(R.id.btn_cancel)
        if (mButtonCancel != null) {
            mButtonCancel!!.setOnClickListener(this)
        }
        // A missing window throws here instead of skipping the background setup.
        val window = window ?: throw NullPointerException()
        // fully transparent background (alpha 0)
        val colorDrawable = ColorDrawable(0x00FF00)
        window.setBackgroundDrawable(colorDrawable)
    }

    /**
     * The Builder's String? argument picks this overload over Dialog.setTitle, and since the title
     * feature is removed, the text goes into tvTitle. It throws if tvTitle is missing, unlike
     * setOldname, which does nothing when the field is absent.
     */
    fun setTitle(title: String?) {
        if(mTVTitle==null)
            throw NullPointerException()
        mTVTitle!!.text=title
    }

    fun setOldname(oldname: String?) {
        mTVDetail?.setText(oldname)
    }

    fun setOnOKButtonListener(onClickListener: OnDialogClickListener?) {
        mOkClickListener = onClickListener
    }

    fun setOnCancelButtonListener(onClickListener: DialogInterface.OnClickListener?) {
        mCancelClickListener = onClickListener
    }

    fun setOKButtonText(str: String?) {
        if(mButtonOK==null)
            throw NullPointerException()
        mButtonOK!!.text=str
    }

    fun setCancelButtonText(str: String?) {
        if(mButtonCancel==null)
            throw NullPointerException()
        mButtonCancel!!.text=str
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> onButtonCancel()
            R.id.btn_confirm -> {
                // isEmpty only rejects zero length: an empty field shows the toast and keeps the
                // dialog open, while a field holding just spaces passes.
                if(TextUtils.isEmpty(mTVDetail?.text.toString())){
                    ToastUtils.show(context.resources.getString(R.string.filenameinvalid))
                    return
                }
                onButtonOK(mTVDetail?.text.toString())
            }
            R.id.btn_dismiss -> dismiss()
        }
    }

    protected fun onButtonOK(name:String) {
        // The dialog is dismissed before the listener runs, and the name is passed exactly as
        // typed, untrimmed.
        dismiss()
        if (mOkClickListener != null) {
            mOkClickListener!!.onClick(name)
        }
    }

    protected fun onButtonCancel() {
        dismiss()
        if (mCancelClickListener != null) {
            // The which argument is always 0, so a listener cannot tell this call apart by the
            // DialogInterface button constants.
            mCancelClickListener!!.onClick(this, 0)
        }
    }
}
