/*
 * Confirms a deletion request by filling the unregistertips string with Config.deleteDuration for
 * both placeholders. It slides in from the bottom, and tapping success closes it with a slide-out.
 */
package com.alrotix.pdfconverter.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.Config

class UnRegisterSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the bottom slide-in applies as the screen opens.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_un_register_success)

        val unregistertips = String.format(
            getString(R.string.unregistertips),
            Config.deleteDuration,
            Config.deleteDuration
        )

        findViewById<TextView>(R.id.textunregister).text = unregistertips

    }

    fun success(view: View) {
        finish()
        // Called after finish so the closing uses the bottom slide-out.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out)
    }


}
