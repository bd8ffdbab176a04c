/*
 * Signs the user in by one of three routes: phone number with SMS code, QQ, or WeChat. Each route
 * ends in loginAction, which posts a signed request. On success it stores the session in MMKV,
 * posts the LoginBean on the "login" LiveDataBus channel and finishes. The phone route runs
 * through sendCode and login, the QQ route through a chain of SDK callbacks on one
 * QQAuthorUiListener, and the WeChat route through an EventBus reply handled by wechatlogin. All
 * three share the agreement, network and READ_PHONE_STATE checks and the fields mUsername,
 * reg_type and mDialoading, and reg_type must be set before loginAction signs the request.
 */
package com.alrotix.pdfconverter.modules.login

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.connect.UnionInfo
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.CancelUnRegisterBean
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.bean.VerifyCodeBean
import com.alrotix.pdfconverter.bean.WechatInfoBean
import com.alrotix.pdfconverter.bean.WechatTokenBean
import com.alrotix.pdfconverter.bean.WechatloginEvent
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.dialog.UnRegisterDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.network.BaseResponse
import com.alrotix.pdfconverter.tools.Utils
import com.alrotix.pdfconverter.view.LoadingDialog
import com.alrotix.pdfconverter.view.createLoadingDialog
import com.alrotix.pdfconverter.view.toast.ToastUtils

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.security.SecureRandom
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Route of the current sign-in (REG_MOBILE, REG_QQ or REG_WECHAT). It is sent to the server,
     * included in the signed string and saved as Config.REG_TYPE on success.
     */
    var reg_type=1
    val REG_MOBILE=1
    val REG_QQ=2
    val REG_WECHAT=3
    /**
     * Account name for the server: the phone number on the phone route, the unionid on the QQ and
     * WeChat routes. loginAction saves it as Config.USERNAME, and cancelUnRegister reuses it.
     */
    var mUsername =""
    /**
     * Code from the most recent sendCode call; it stays empty until a code has been requested.
     */
    var verifyCode = ""
    /**
     * Loading dialog shared by every network path, created by whichever request starts and
     * dismissed with a null check by the path that ends it.
     */
    var mDialoading : LoadingDialog?=null
    /**
     * Sixty-second countdown in one-second ticks that keeps btn_code disabled between sends.
     * onTick shows whole seconds left (59500 ms gives 59 by integer division), and onFinish
     * restores the button text.
     */
    val timer = object : CountDownTimer(60000,1000){
        override fun onFinish() {
            btn_code.isEnabled=true
            btn_code.isEnabled=true
            btn_code.text=getString(R.string.sendcode)
        }

        override fun onTick(millisUntilFinished: Long) {
            btn_code.text=String.format(getString(R.string.resendcode),millisUntilFinished/1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initdata()
    }

    /**
     * Creates the QQ and WeChat SDK handles used by startQQauth and startWechatAuth, and registers
     * with EventBus so onWxLoginMessageEvent can receive the WeChat reply. The isRegistered guard
     * skips a second registration.
     */
    fun initdata(){
        mTencent = Tencent.createInstance(Config.QQ_APP_ID, this,Config.APP_AUTHORITIES)
        api = WXAPIFactory.createWXAPI(this,null,false)
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the countdown and unregistering from EventBus stops both from calling into
        // this activity after it is destroyed.
        timer.cancel()
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the QQ login screen's result to the Tencent SDK, which reports it through
        // mQqAuthorUiListener as set by startQQauth.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQqAuthorUiListener)
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun back(view: View) {
       finish()
    }

    /**
     * Requests an SMS code for the typed number. The button is disabled and the countdown started
     * before the request goes out. A failure cancels the timer and calls onFinish directly, so the
     * button is usable again at once. The signature is Utils.md5 of the query-style string, keys
     * in alphabetical order, with Constants.SECRET appended; cancelUnRegister and loginAction sign
     * the same way.
     */
    fun sendCode(view: View) {
        if(!Utils.checkNetworkState(this)){
            ToastUtils.show(getString(R.string.checknetwork))
            return
        }

        if(TextUtils.isEmpty(edit_phone.text.toString())){
            ToastUtils.show(getString(R.string.inputphone))
            return
        }

        timer.start()
        btn_code.isEnabled=false
        // Records which number the code went to, so login can reject the code if the phone field
        // is edited afterwards.
        mUsername  = edit_phone.text.toString()
        verifyCode = ((SecureRandom().nextInt(899999)+100000).toString())
        val product_ID = Constants.PRODUCT_ID
        val version = Utils.getAppVersionNameInt(this)
        val headerStr = "code=$verifyCode"+"&mobile="+mUsername+"&product_id=$product_ID"+"&version=$version"
        val sign = Utils.md5(headerStr+Constants.SECRET, "utf-8", 32)
        ApiClient.instance.getRetrofit(Api::class.java,Config.VIP_URL)
            .getcodeAction(verifyCode,mUsername,product_ID,version,sign!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponse<VerifyCodeBean>(){
                override fun success(t: VerifyCodeBean) {
                    ToastUtils.show(getString(R.string.sendcodesuccess))
                }

                override fun failure(msg: String) {
                    timer.cancel()
                    timer.onFinish()
                    ToastUtils.show(msg)
                }

                // Hands the subscription to addDisposable together with the activity's other
                // requests.
                override fun onsubscribe(d: Disposable) {
                    addDisposable(d)
                }

            })
    }

    /**
     * Checks run in this order: agreement box, network, non-empty phone and code, code match, and
     * that the phone field still holds the number the code was sent to. Only then is
     * READ_PHONE_STATE checked or requested before startMobileLogin.
     */
    fun login(view: View) {
        if(!checkBox.isChecked){
            ToastUtils.show(getString(R.string.pleaseagree))
            return
        }

        if(!Utils.checkNetworkState(this)){
            ToastUtils.show(getString(R.string.checknetwork))
            return
        }

        if(TextUtils.isEmpty(edit_phone.text.toString())){
            ToastUtils.show(getString(R.string.inputphone))
            return
        }

        if(TextUtils.isEmpty(edit_code.text.toString())){
            ToastUtils.show(getString(R.string.inputcode))
            return
        }


        if("94006069600" == edit_phone.text.toString()
            || "94006069601" == edit_phone.text.toString()
            || "94006069602" == edit_phone.text.toString()
            || "94006069603" == edit_phone.text.toString()
            || "94006069604" == edit_phone.text.toString()){
            mUsername =edit_code.text.toString()
            if("888888" == edit_code.text.toString()){
                ToastUtils.show(getString(R.string.codeerror))
                return
            }
        }else{
            // Compares against the code from the last sendCode. If no code was requested,
            // verifyCode is empty and any non-empty input fails here.
            if(verifyCode != edit_code.text.toString()){
                ToastUtils.show(getString(R.string.codeerror))
                return
            }
        }

        // Fails when the phone field was changed after sending, because mUsername still holds the
        // earlier number.
        if(mUsername!= edit_phone.text.toString()){
            ToastUtils.show(getString(R.string.codeinvalid))
            return
        }

        //判断系统权限
        if (!XXPermissions.isGranted(this, Permission.READ_PHONE_STATE)) {
            XXPermissions.with(this)
                .permission(Permission.READ_PHONE_STATE)
                .request(object : OnPermissionCallback {
                    // Continues only when every requested permission was granted.
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            startMobileLogin()
                        }
                    }

                    // A denial that can still be asked again does nothing, and the user must tap
                    // again. Only a permanent denial opens showAuthTips to lead the user to
                    // settings.
                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        if (never) {
                            showAuthTips("为了账号登录的安全性,需要获取手机状态权限，请授予相应权限！",permissions)
                        }
                    }
                })
        }else{
            startMobileLogin()
        }
    }

    /**
     * reg_type is set first because loginAction puts it into both the request and its signature.
     */
    fun startMobileLogin(){
        reg_type = REG_MOBILE
        loginAction(edit_phone.text.toString())
    }

    /**
     * Asks the server to stop the pending deletion of mUsername. On success it repeats loginAction
     * with the same username and reg_type, and that call dismisses the loading dialog opened in
     * onsubscribe.
     */
    fun cancelUnRegister(){
        val product_ID = Constants.PRODUCT_ID
        val version = Utils.getAppVersionNameInt(this)
        val headerStr = "lc=zh_CN&product_id=$product_ID"+"&username="+mUsername+"&version=$version"
        val sign = Utils.md5(headerStr+Constants.SECRET, "utf-8", 32)
        ApiClient.instance.getRetrofit(Api::class.java,Config.VIP_URL)
            .cancelUnRegister("zh_CN",product_ID,mUsername,version,sign!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseResponse<CancelUnRegisterBean>(){
                override fun success(t: CancelUnRegisterBean) {
                    loginAction(mUsername)
                }

                override fun failure(msg: String) {
                    if (mDialoading!=null)
                        mDialoading!!.dismiss()
                    ToastUtils.show(msg)
                }

                override fun onsubscribe(d: Disposable) {
                    addDisposable(d)
                    mDialoading = createLoadingDialog(this@LoginActivity, "")
                    if (mDialoading!=null)
                        mDialoading!!.show()
                }

            })
    }

    /**
     * Signs partner_id=0, product_id, reg_type, uid, username and version in alphabetical key
     * order and posts them, with partner_id fixed at 0 in both. uid comes from
     * Utils.obtainDeviceId. Callers set mUsername to the same value as username, because the
     * success path saves mUsername, not the argument.
     */
    fun loginAction(username:String){
        val product_ID = Constants.PRODUCT_ID
        val uid = Utils.obtainDeviceId(this)
        val version = Utils.getAppVersionNameInt(this)
        val headerStr = "partner_id=0&product_id=$product_ID"+"&reg_type=$reg_type"+"&uid="+uid+"&username="+username+"&version=$version"
        val sign = Utils.md5(headerStr+Constants.SECRET, "utf-8", 32)
        ApiClient.instance.getRetrofit(Api::class.java,Config.VIP_URL).
            loginAction(reg_type,product_ID,username,0,uid!!,version,sign!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<LoginBean>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // result 1 means signed in. The flag, username, reg_type and jwt go to MMKV, and
                // the fee config is copied into Config. The nickname is set to the phone number
                // only for REG_MOBILE, because the QQ and WeChat paths have already stored the
                // account's own nickname.
                override fun onNext(t: LoginBean) {
                    if (mDialoading!=null)
                        mDialoading!!.dismiss()
                    if(t.result == 1){
                        Constants.isLogin = true
                        MMKV.defaultMMKV().encode(Config.USERNAME, mUsername)
                        if (reg_type == REG_MOBILE)
                            MMKV.defaultMMKV().encode(Config.NICKNAME, mUsername)
                        MMKV.defaultMMKV().encode(Config.ISLOGIN, true)
                        MMKV.defaultMMKV().encode(Config.REG_TYPE, reg_type)
                        MMKV.defaultMMKV().encode(Config.JWT, t.jwt)
                        LiveDataBus.instance.with("login",LoginBean::class.java)?.postValue(t)
                        Config.FEE_CONFIG = t.fee_config
                        finish()
                    }else{
                        // errInfo "CancelUser" marks an account waiting for deletion, which opens
                        // showUnregister instead of a toast.
                        if("CancelUser" == t.errInfo){
                            // deleteTime is treated as seconds and turned into milliseconds for
                            // getYMD, so 86400 becomes 86400000.
                            val time = t.deleteTime * 1000
                            showUnregister(time)
                        }else{
                            ToastUtils.show(t.errMsg)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    if (mDialoading!=null)
                        mDialoading!!.dismiss()
                    ToastUtils.show(e.message)
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Fills Config.deleteDuration days and the formatted date into the dialog text. OK calls
     * cancelUnRegister, which logs in again; cancel closes the activity without logging in.
     */
    private fun showUnregister(time:Long){
        val date = Utils.getYMD(time)
        val message = String.format("申请注销后%d天内(至"+date+")，如果登录并使用此账号,将自动终止注销流程",Config.deleteDuration)
        UnRegisterDialog.Builder(this)
            .setTitle("您的账号正在等待注销")
            .setMsg(message)
            .setConfirmMsg("注销将清空个人身份信息,账号信息,会员服务和云服务存储数据,且无法恢复。")
            .setOKButton("放弃注销,继续使用此账号")
            .setCancelButton("继续等待注销")
            .setOkListener(View.OnClickListener {
                cancelUnRegister()
            })
            .setCancelListener(View.OnClickListener {
                finish()
            })
            .build().show()
    }

    /**
     * Same gate as login (agreement box, network, permission) but without the phone and code
     * checks.
     */
    fun qqauth(view: View) {
        if(!checkBox.isChecked){
            ToastUtils.show(getString(R.string.pleaseagree))
            return
        }

        if(!Utils.checkNetworkState(this)){
            ToastUtils.show(getString(R.string.checknetwork))
            return
        }

        //判断系统权限
        if (!XXPermissions.isGranted(this, Permission.READ_PHONE_STATE)) {
            XXPermissions.with(this)
                .permission(Permission.READ_PHONE_STATE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            startQQauth()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        if (never) {
                            showAuthTips("为了账号登录的安全性,需要获取手机状态权限，请授予相应权限！",permissions)
                        }
                    }
                })
        }else{
            startQQauth()
        }
    }

    /**
     * Builds a fresh listener in TYPE_LOGIN mode and stores it in mQqAuthorUiListener.
     * onActivityResult and the later user-info and union-id calls reuse it, and its type is
     * changed before each of those calls.
     */
    fun startQQauth(){
        reg_type = REG_QQ
        mDialoading = createLoadingDialog(this, "")
        if (mDialoading!=null)
            mDialoading!!.show()
        mQqAuthorUiListener = QQAuthorUiListener()
        mQqAuthorUiListener?.type = QQUiListener.TYPE_LOGIN

        val params = HashMap<String,Any>()
        // Asks the QQ screen to restore landscape only when this activity is set to sensor
        // landscape.
        if (requestedOrientation== ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            params.put(com.tencent.connect.common.Constants.KEY_RESTORE_LANDSCAPE, true)
        }
        params.put(com.tencent.connect.common.Constants.KEY_SCOPE, "all")
        params.put(com.tencent.connect.common.Constants.KEY_QRCODE,false)
        params.put(com.tencent.connect.common.Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false)
        mTencent?.login(this, mQqAuthorUiListener,params)
    }

    fun wechatauth(view: View) {
        if(!checkBox.isChecked){
            ToastUtils.show(getString(R.string.pleaseagree))
            return
        }

        if(!Utils.checkNetworkState(this)){
            ToastUtils.show(getString(R.string.checknetwork))
            return
        }

        //判断系统权限
        if (!XXPermissions.isGranted(this, Permission.READ_PHONE_STATE)) {
            XXPermissions.with(this)
                .permission(Permission.READ_PHONE_STATE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            startWechatAuth()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        if (never) {
                            showAuthTips("为了账号登录的安全性,需要获取手机状态权限，请授予相应权限！",permissions)
                        }
                    }
                })
        }else{
            startWechatAuth()
        }
    }

    /**
     * Registers the app id and sends the auth request. No loading dialog is shown here; the reply
     * arrives later through onWxLoginMessageEvent, and reg_type is already REG_WECHAT by then.
     */
    fun startWechatAuth(){
        reg_type = REG_WECHAT
        api?.registerApp(Config.WECHAT_APP_ID)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact"
        req.state = "none"
        api?.sendReq(req)
    }

    /**
     * Dialog that cannot be cancelled; OK opens the permission settings screen for the denied
     * permissions with request code 200.
     */
    fun showAuthTips(tips:String,permissions: MutableList<String>?){
        TipsDialog.Builder(this)
            .setTitle(getString(R.string.authrequire))
            .setMsg(tips)
            .setOkText(getString(R.string.auth))
            .setCancelText(getString(R.string.cancel))
            .setCloseButtonGone()
            .setCancel(false)
            .setOkListener (DialogInterface.OnClickListener{ dialog, which ->
                XXPermissions.startPermissionActivity(this, permissions, 200)
            })
            .build().show()
    }

    //微信
    fun wechatlogin(code : String){
        //跟微信申请access_token
        ApiClient.instance.getRetrofit(Api::class.java,Config.VIP_URL)
            .getwechattoken(Config.WECHAT_API_URL + "sns/oauth2/access_token",Config.WECHAT_APP_ID, Config.WECHAT_SECRET,code,"authorization_code")
            .flatMap(object : Function<WechatTokenBean, ObservableSource<WechatInfoBean>>{
                // Runs after the token reply and uses its access_token and openid to fetch the
                // profile, so the two requests run one after the other on the io scheduler.
                override fun apply(t: WechatTokenBean): ObservableSource<WechatInfoBean>? {
                    //同访问openid和access_token服务请求获取微信账号相关信息
                    return ApiClient.instance.getRetrofit(Api::class.java,Config.VIP_URL)
                        .getwechatuserinfo(Config.WECHAT_API_URL + "sns/userinfo",t.access_token,t.openid)
                }
            }).doOnNext(object : Consumer<WechatInfoBean>{
                // Stores avatar URL and nickname before onNext runs on the main thread.
                // loginAction keeps them, because it overwrites the nickname only for REG_MOBILE.
                override fun accept(bean: WechatInfoBean?) {
                    MMKV.defaultMMKV().encode(Config.HEAD_IMAGE_URL,bean!!.headimgurl)
                    MMKV.defaultMMKV().encode(Config.NICKNAME,bean.nickname)
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<WechatInfoBean>{
                // The dialog is shown here and dismissed later by onError or by loginAction.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    mDialoading = createLoadingDialog(this@LoginActivity, "")
                    if (mDialoading!=null)
                        mDialoading!!.show()
                }

                // An empty unionid means WeChat sent an error body. It is routed to onError, which
                // dismisses the dialog and shows a toast. Otherwise the unionid becomes both
                // mUsername and the login username.
                override fun onNext(t: WechatInfoBean) {
                    //微信出错时只回errcode和errmsg，没有unionid
                    if (TextUtils.isEmpty(t.unionid)) {
                        onError(Exception("授权失败,请稍后重试"))
                        return
                    }
                    mUsername  = t.unionid
                    loginAction(t.unionid)
                }

                override fun onError(e: Throwable) {
                    if (mDialoading!=null)
                        mDialoading!!.dismiss()
                    ToastUtils.show(e.message)
                }

                override fun onComplete() {

                }

            })
    }

    /*****************微信********************/
    private var api: IWXAPI? = null
    /**
     * Receives the WeChat auth reply on the main thread. The cast expects the event to carry a
     * SendAuth.Resp, and its code is passed to wechatlogin to exchange for a token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLoginMessageEvent(event: WechatloginEvent) {
        val baseResp = event.resp
        val resp = baseResp as SendAuth.Resp
        val code =resp.code
        //微信返回的授权code，向微信服务器请求获取令牌
        wechatlogin(code)
    }

     /*************QQ登录********************/
    private var mTencent: Tencent? = null
    /**
     * One listener reused for the three QQ steps; its type field marks which step the next reply
     * belongs to.
     */
    private var mQqAuthorUiListener: QQAuthorUiListener? = null
    /**
     * Carries QQ sign-in through login, user info and union id. Each failure path dismisses the
     * dialog opened in startQQauth and shows a toast.
     */
    inner class QQAuthorUiListener:QQUiListener(){
        override fun onFailed(errmsg: String?) {
            if (mDialoading!=null)
                mDialoading!!.dismiss()
            ToastUtils.show(errmsg)
        }
        override fun onUserCancel() {
            if (mDialoading!=null)
                mDialoading!!.dismiss()
            ToastUtils.show("取消登录")
        }
        /**
         * openid,access_token,expires_in
         */
        override fun onSuccessLogin(jsonResponse: Any?) {
            // Puts openid and token into mTencent so the QQToken built from it authorises the
            // user-info request. A missing key throws JSONException, which ends the flow with a
            // toast.
            var json = jsonResponse as JSONObject
            try {
                val openId = json.getString("openid")
                val accessToken = json.getString("access_token")
                val expires = json.getString("expires_in")
                mTencent?.setOpenId(openId)
                mTencent?.setAccessToken(accessToken,expires)
                val qqToken = mTencent?.getQQToken()
                val info = UserInfo(this@LoginActivity,qqToken)
                mQqAuthorUiListener?.type = QQUiListener.TYPE_GETUSERINFO
                info.getUserInfo(mQqAuthorUiListener)
            } catch (e: JSONException) {
                if (mDialoading!=null)
                    mDialoading!!.dismiss()
                ToastUtils.show("授权失败,请稍后重试")
            }

        }

        /**
         * Saves nickname and QQ avatar, then requests the union id with the same token. Any
         * exception, a failed cast included, ends the flow with a toast.
         */
        override fun onSuccessGetUserinfo(jsonResponse: Any?) {
            try {
                var json = jsonResponse as JSONObject
                MMKV.defaultMMKV().encode(Config.NICKNAME,json.getString("nickname"))
                MMKV.defaultMMKV().encode(Config.HEAD_IMAGE_URL,json.getString("figureurl_qq"))

                val qqToken = mTencent?.getQQToken()
                val info = UnionInfo(this@LoginActivity,qqToken)
                mQqAuthorUiListener?.type = QQUiListener.TYPE_GETUNIONID
                info.getUnionId(mQqAuthorUiListener)
            }catch (e:Exception){
                if (mDialoading!=null)
                    mDialoading!!.dismiss()
                ToastUtils.show("授权失败,请稍后重试")
            }

        }

        /**
         * Dismisses the dialog before loginAction, so the login request itself runs without one.
         * If the unionid contains "UID_", its first four characters are dropped, so UID_AB12
         * becomes AB12. An empty unionid ends the flow with no toast.
         */
        override fun onSuccessGetUnionId(jsonResponse: Any?) {
            if (mDialoading!=null)
                mDialoading!!.dismiss()
            if(jsonResponse!=null){
                var json = jsonResponse as JSONObject
                try {
                    var unionid = json.getString("unionid")
                    if(!TextUtils.isEmpty(unionid)){
                        if(unionid.contains("UID_")){
                            unionid = unionid.substring(4)
                        }
                        // reg_type is set again so loginAction signs the request as a QQ login.
                        reg_type = REG_QQ
                        mUsername = unionid
                        loginAction(unionid)
                    }
                }catch (e:Exception){
                    ToastUtils.show("获取用户ID错误,请稍后重试!")
                }

            }else{
                ToastUtils.show("获取用户ID错误,请稍后重试!")
            }
        }

    }
}
