/*
 * Adds a prompt for non-VIP users to the sharing base. showNoVipDialog builds a TipsDialog with
 * the given message, setCloseButtonGone and setCancel(false), and its OK button opens PayActivity.
 */
package com.alrotix.pdfconverter.activity

import android.content.DialogInterface
import android.content.Intent
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.dialog.TipsDialog

open class BaseConvertActivity : BaseShareActivity() {
    /**
     * 自定义Dialog Builder的实现
     */
    fun showNoVipDialog( msg: String) {
        TipsDialog.Builder(this).setTitle(getString(R.string.warmtips)).setMsg(msg).setOkText(getString(R.string.gopay)).setCancelText(getString(R.string.think)).setCloseButtonGone().setCancel(false).setOkListener(object :DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // The qualified this is needed here, because a plain this inside the anonymous
                // listener would be the listener.
                val intent = Intent(this@BaseConvertActivity, PayActivity::class.java)
                startActivity(intent)
            }
        }).build().show()
    }

}
