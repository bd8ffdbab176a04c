/*
 * Settings screen whose unregister and logout rows follow the login state posted on the "login"
 * LiveDataBus channel. Clearing asks for confirmation, then deletes every record in
 * FileDataRepository on an IO thread. Logging out asks for confirmation, resets Constants.isLogin
 * and posts null on the same channel, so every observer, this screen included, re-evaluates. The
 * click methods take a View that they do not use.
 */
package com.alrotix.pdfconverter.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.alrotix.pdfconverter.FileDataRepository
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.view.toast.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Bound to this activity's lifecycle, so updates reach it only while it is active.
        LiveDataBus.instance.with("login", LoginBean::class.java)
            ?.observe(this, object : Observer<LoginBean> {
                override fun onChanged(t: LoginBean?) {
                    // The rows depend on Constants.isLogin, not on the posted value, which is why
                    // a null post after logout still hides them.
                    if (Constants.isLogin) {
                        divide_unregister.visibility = View.VISIBLE
                        layout_unregister.visibility = View.VISIBLE
                        divide_logout.visibility = View.VISIBLE
                        layout_logout.visibility = View.VISIBLE
                    } else {
                        divide_unregister.visibility = View.GONE
                        layout_unregister.visibility = View.GONE
                        divide_logout.visibility = View.GONE
                        layout_logout.visibility = View.GONE
                    }
                }
            })
    }

    fun clear(view: View) {
        TipsDialog.Builder(this)
            .setTitle(getString(R.string.warmtips))
            .setMsg(getString(R.string.warmclear))
            .setOkText(getString(R.string.clear))
            .setCancelText(getString(R.string.cancel))
            .setCloseButtonGone()
            .setCancel(false)
            .setOkListener(DialogInterface.OnClickListener { dialog, which ->
                addDisposable(
                    FileDataRepository.getInstance().deleteAll()?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe {
                            // The toast appears once the delete stream emits on the main thread.
                            ToastUtils.show("删除成功!")
                        })
            }).build().show()
    }

    fun unregister(view: View) {
        startActivity(Intent(this, UnRegisterActivity::class.java))
    }

    fun logout(view: View) {
        TipsDialog.Builder(this)
            .setTitle(getString(R.string.warmtips))
            .setMsg(getString(R.string.warmlogout))
            .setOkText(getString(R.string.logout))
            .setCancelText(getString(R.string.cancel))
            .setCloseButtonGone()
            .setCancel(false)
            .setOkListener(DialogInterface.OnClickListener { dialog, which ->
                Constants.isLogin = false
                // Posting null wakes the observers; since isLogin is now false, they hide their
                // logged-in controls.
                LiveDataBus.instance.with("login", LoginBean::class.java)?.postValue(null)
            }).build().show()
    }

    fun back(view: View) {
        finish()
    }
}
