/*
 * Restores a saved login by sending a signed login request, creates the WeChat and QQ clients,
 * sets up the share popup and bottom tabs, and shows a privacy dialog when needed. The privacy
 * dialog saves the user's choice and the current version code in MMKV, then opens a permission
 * tips dialog if storage and phone permissions are missing. A successful login sets
 * Constants.isLogin, stores the JWT and fee config, and posts the LoginBean on the "login"
 * LiveDataBus channel. share() opens the popup built by initShareBoard, anchored to the content
 * root that initView stores.
 */
package com.alrotix.pdfconverter.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.dialog.PrivacysDialog
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.network.BaseResponse
import com.alrotix.pdfconverter.tools.Utils
import com.alrotix.pdfconverter.view.toast.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseShareActivity() {
    // Content root used as the share popup's anchor; it stays null until initView runs in
    // onCreate.
    var mView: View? = null
    var isShowPrivacy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        login()
        initdata()
        initShareBoard()
        initView()
        // True when the stored flag is set (it defaults to true on first launch) or the saved
        // version code is below the installed one; for example, saved 0 and installed 12 shows the
        // dialog again after an upgrade.
        isShowPrivacy =
            if (MMKV.defaultMMKV()
                    .decodeBool(Config.ISSHOWPRIVACY, true) || MMKV.defaultMMKV()
                    .decodeInt(Config.VERSIONCODE, 0) < Utils.getVersionCode(this)
            ) {
                true
            } else {
                false
            }
        if (isShowPrivacy) {
            showPrivacyDialog()
        }
    }

    fun showPrivacyDialog() {
        val dialog = PrivacysDialog(this)
        dialog.onAgreeClick = View.OnClickListener {
            // Agreeing clears the flag and records this version, so the dialog returns only after
            // a version upgrade.
            MMKV.defaultMMKV().encode(Config.ISSHOWPRIVACY, false)
            MMKV.defaultMMKV().encode(Config.VERSIONCODE, Utils.getVersionCode(this))
            // The tips dialog appears only while some permission in the group is still missing.
            if (!XXPermissions.isGranted(this, Permission.Group.STORAGE_AND_PHONE)) {
                showAuthTips()
            }
        }
        dialog.onPaylisenceClick = View.OnClickListener {
            val intent = Intent(this, AgreeMentActivity::class.java)
            intent.putExtra("type", AgreeMentActivity.AGREEMENT_TYPE_PAYLISENCE)//用户协议
            startActivity(intent)
        }
        dialog.onPrivacyClick = View.OnClickListener {
            val intent = Intent(this, AgreeMentActivity::class.java)
            intent.putExtra("type", AgreeMentActivity.AGREEMENT_TYPE_PRIVACY)//隐私协议
            startActivity(intent)
        }
        dialog.onExitClick = View.OnClickListener {
            // Exiting keeps the flag true, so the dialog is shown again on the next launch even
            // though the version is recorded.
            MMKV.defaultMMKV().encode(Config.ISSHOWPRIVACY, true)
            MMKV.defaultMMKV().encode(Config.VERSIONCODE, Utils.getVersionCode(this))
            if (!XXPermissions.isGranted(this, Permission.Group.STORAGE_AND_PHONE)) {
                showAuthTips()
            }
        }
        dialog.show()
    }

    fun showAuthTips() {
        // The dialog cannot be cancelled and has no close button; only its OK action starts the
        // permission request.
        TipsDialog.Builder(this)
            .setTitle(getString(R.string.authrequire))
            .setMsg(getString(R.string.authrequiretips))
            .setOkText(getString(R.string.auth))
            .setCancelText(getString(R.string.cancel))
            .setCloseButtonGone()
            .setCancel(false)
            .setOkListener(DialogInterface.OnClickListener { dialog, which ->
                XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE_AND_PHONE)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        }

                        override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

                        }
                    })
            }).build().show()
    }

    //与第三方平台有关的初始化
    fun initdata() {

        // Both clients are created before initShareBoard runs in onCreate.
        api = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, false)
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, this, Config.APP_AUTHORITIES)
    }

    private fun initView() {
        mView = findViewById(android.R.id.content)
        // A null tint list keeps each menu icon's own colours.
        bottom_nav.itemIconTintList = null
        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(bottom_nav, controller)
        // This listener replaces the one installed by setupWithNavController, so selection follows
        // the rules below.
        bottom_nav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Reselecting the current tab does nothing but keep it selected.
                if (item.isChecked) return true
                // If the tab's destination is already on the back stack, the stack is popped back
                // to it and that destination is kept; otherwise onNavDestinationSelected navigates
                // to it.
                val popBackStack = controller.popBackStack(item.itemId, false)
                if (popBackStack) return popBackStack
                return NavigationUI.onNavDestinationSelected(item, controller)
            }
        })
    }

    //登陆逻辑
    private fun login() {
        // A request is sent only when a login flag was saved earlier; otherwise nothing happens.
        if (MMKV.defaultMMKV().decodeBool(Config.ISLOGIN)) {
            val PRODUCT_ID = Constants.PRODUCT_ID
            val REG_TYPE = MMKV.defaultMMKV().decodeInt(Config.REG_TYPE)
            val UID = Utils.obtainDeviceId(this)
            val userName = MMKV.defaultMMKV().decodeString(Config.USERNAME)
            val VERSION = Utils.getAppVersionNameInt(this)
            // The parameters are joined in alphabetical key order with Constants.SECRET appended,
            // and the MD5 of this string becomes the sign sent with the same values; partner_id 0
            // matches the 0 passed below.
            val data = "partner_id=0&product_id=" + PRODUCT_ID + "&reg_type=" + REG_TYPE + "&uid=" + UID + "&username=" + userName + "&version=" + VERSION + Constants.SECRET
            val sign = Utils.md5(data, "utf-8", 32)
            val service = ApiClient.instance.getRetrofit(Api::class.java, Config.VIP_URL)
            service.loginAction(REG_TYPE, PRODUCT_ID, userName!!, 0, UID!!, VERSION, sign!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseResponse<LoginBean>() {
                    override fun success(result: LoginBean) {
                        Constants.isLogin = true
                        MMKV.defaultMMKV().encode(Config.JWT, result.jwt)
                        Config.deleteDuration = 15
                        // Observers of the "login" channel, such as the settings screen, react to
                        // this result.
                        LiveDataBus.instance.with("login", LoginBean::class.java)
                            ?.postValue(result)
                        Config.FEE_CONFIG = result.fee_config
                    }

                    override fun failure(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onsubscribe(d: Disposable) {
                        // Registering the Disposable ties the request to the disposal handled by
                        // the base activity.
                        addDisposable(disposable = d)
                    }
                })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity at once, even when the user is on a tab other than the start
        // one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

    // Stores the file path for the share actions, dims the window to half brightness, and measures
    // the popup unbounded (0 is MeasureSpec.UNSPECIFIED) so its height fits its content before it
    // is shown at the bottom.
    fun share(path: String) {
        mFilePath = path
        darkenBackground(0.5f)
        mPopShare?.contentView?.measure(0, 0)
        mPopShare?.height = mPopShare?.contentView?.measuredHeight!!
        mPopShare?.showAtLocation(mView, Gravity.BOTTOM, 0, 0)
    }
}
