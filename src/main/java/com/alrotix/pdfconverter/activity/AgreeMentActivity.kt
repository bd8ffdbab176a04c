/*
 * Shows one of three bundled PDF agreements in a WebView. It loads the pdf.js viewer page from
 * assets and passes the chosen PDF as the viewer's file parameter. onCreate reads the type extra,
 * sets the title and asset path, and configures the WebView before loading, because the viewer
 * page needs JavaScript and file access.
 */
package com.alrotix.pdfconverter.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity

/**
*@Description :隐私协议页面
*/
class AgreeMentActivity : BaseActivity() {
    companion object{
        const val AGREEMENT_TYPE_PRIVACY=0
        const val AGREEMENT_TYPE_PAYLISENCE=1
        const val AGREEMENT_TYPE_UNREGISTER=2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agree_ment)
        // A missing extra falls back to privacy. Any other unknown value matches no branch, so the
        // layout's own title stays and the privacy PDF set on the next line is shown.
        var type=intent.getIntExtra("type", AGREEMENT_TYPE_PRIVACY)
        var filename="file:///android_asset/privacy.pdf"
        when(type){
            AGREEMENT_TYPE_PRIVACY->{
                findViewById<TextView>(R.id.text_title).text="隐私协议"
                filename="file:///android_asset/privacy.pdf"
            }
            AGREEMENT_TYPE_PAYLISENCE->{
                findViewById<TextView>(R.id.text_title).text="用户协议"
                filename="file:///android_asset/lisence.pdf"
            }
            AGREEMENT_TYPE_UNREGISTER->{
                findViewById<TextView>(R.id.text_title).text="账号注销须知"
                filename="file:///android_asset/unregister.pdf"
            }
        }
        initWebview()
        preView(filename)
    }

    /**
     * 配置webview属性
     */
    private fun initWebview() {
        // This is the same WebView that preView later looks up again by id, so the settings made
        // here apply to the load.
        val view_pdfview= findViewById<WebView>(R.id.webview)
        val settings: WebSettings = view_pdfview.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = true
    }

    /**
     * pdf预览
     */
    private fun preView(pdfUrl: String) {
        val view_pdfview=findViewById<WebView>(R.id.webview)
        view_pdfview.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=$pdfUrl")
    }

    fun back(v: View){
        finish()
    }

}
