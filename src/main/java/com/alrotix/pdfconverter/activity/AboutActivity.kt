/*
 * Shows the about page and opens AgreeMentActivity with the privacy or user-agreement type. Each
 * handler takes a View, so it can be bound as an onClick handler in the layout.
 */
package com.alrotix.pdfconverter.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }

    fun back(view: View){
        finish()
    }

    fun toprivacy(view: View){
        val intent= Intent(this,AgreeMentActivity::class.java)
        // AgreeMentActivity reads this "type" extra to choose its title and PDF.
        intent.putExtra("type",AgreeMentActivity.AGREEMENT_TYPE_PRIVACY)
        startActivity(intent)
    }

    fun tolisence(view: View){
        val intent= Intent(this,AgreeMentActivity::class.java)
        intent.putExtra("type",AgreeMentActivity.AGREEMENT_TYPE_PAYLISENCE)
        startActivity(intent)
    }
}
