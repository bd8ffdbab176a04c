/*
 * Shows a consent dialog that cannot be cancelled and has two panels, a privacy notice and a retry
 * panel. The disagree button switches to the retry panel and the review button switches back.
 * Agree and exit each call their listener, then dismiss. The welcome text gets two coloured,
 * clickable ranges that forward to onPrivacyClick and onPaylisenceClick. The buttons and spans
 * read these listener properties only when clicked, so callers can assign them at any time after
 * construction.
 */
package com.alrotix.pdfconverter.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.alrotix.pdfconverter.R

class PrivacysDialog constructor(context: Context) : Dialog(context) {
    /**
     * Each listener may stay null; then agree and exit only dismiss, and the linked text does
     * nothing.
     */
    var onAgreeClick: View.OnClickListener? = null
    var onExitClick: View.OnClickListener? = null
    var onPrivacyClick: View.OnClickListener? = null
    var onPaylisenceClick: View.OnClickListener? = null
    var mLayoutre: RelativeLayout? = null
    var mLayoutwarm: RelativeLayout? = null

    init {
        initView(context)
    }

    protected fun initView(context: Context?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_privacy_layout)
        // Back press and outside touches cannot close it, so the agree and exit buttons are the
        // only ways out.
        setCancelable(false)

        // fully transparent background (alpha 0)
        val colorDrawable = ColorDrawable(0x00FF00)
        val window = window
        if(window!=null){
            window.setBackgroundDrawable(colorDrawable)
        }
        mLayoutre = findViewById(R.id.layoutretry)
        mLayoutwarm = findViewById(R.id.layout_warmprivacy)
        val btnwarming=findViewById<View>(R.id.btn_noagree)
        // Only toggles panel visibility; the dialog stays open so the user can reconsider.
        btnwarming.setOnClickListener {
            mLayoutre?.visibility = View.VISIBLE
            mLayoutwarm?.visibility = View.GONE
        }

        val btnok=findViewById<View>(R.id.button)
        btnok.setOnClickListener{
            // The listener runs before dismiss, so it sees the dialog still showing.
            onAgreeClick?.onClick(it)
            dismiss()
        }

        val btnre=findViewById<View>(R.id.btn_review)
        btnre.setOnClickListener {
            mLayoutre?.visibility = View.GONE
            mLayoutwarm?.visibility = View.VISIBLE
        }

        val btnexit=findViewById<View>(R.id.btn_exit)
        btnexit.setOnClickListener {
            onExitClick?.onClick(it)
            dismiss()
        }

        val text_privacy=findViewById<TextView>(R.id.text_privacy)
        val builder= SpannableStringBuilder()
        // The span offsets below index into this string, so every translation must be at least 32
        // characters long and place its linked words at those positions. For example, range 19 to
        // 25 is end-exclusive and covers indices 19 to 24, which is six characters.
        builder.append(context?.resources?.getString(R.string.welcometips1))

        val clickspan=object :ClickableSpan(){
            override fun onClick(widget: View) {
                onPrivacyClick?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Drops the default link underline, so only the orange colour marks the clickable
                // range.
                ds.isUnderlineText=false
            }
        }
        //添加点击事件
        builder.setSpan(clickspan,19,25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //更改改变字体颜色
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF982D")),19,25,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickspan2=object :ClickableSpan(){
            override fun onClick(widget: View) {
                onPaylisenceClick?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText=false
            }
        }
        // The second range starts one character after the first ends, leaving index 25 outside
        // both links.
        builder.setSpan(clickspan2,26,32,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF982D")),26,32,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //去除点击后背景颜色
        text_privacy.setHighlightColor(Color.parseColor("#00000000"))
        //添加动作感应
        text_privacy.movementMethod=LinkMovementMethod.getInstance()
        //填充文本
        text_privacy.text=builder

    }
}
