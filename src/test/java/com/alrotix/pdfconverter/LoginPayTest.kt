/*
 * Drives the app's login, pending-deletion, QQ and WeChat sign-in, payment and account-deletion
 * screens under Robolectric, then checks toasts, views and the state left in MMKV, Constants and
 * LiveDataBus. Network work finishes asynchronously, so each step waits with waitUntil for a
 * toast, a finishing activity or a dialog before asserting. loginScreen and phoneLogin put a user
 * into a known logged-in or pending state, and fromWechat builds the intent WeChat would send back
 * to an entry activity. MMKV, Constants.isLogin and the LiveDataBus "login" value persist between
 * calls within a test, and later steps rely on what earlier steps left there.
 */
package com.alrotix.pdfconverter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrotix.pdfconverter.activity.AgreeMentActivity
import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.activity.PayActivity
import com.alrotix.pdfconverter.activity.UnRegisterActivity
import com.alrotix.pdfconverter.activity.UnRegisterSuccessActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.dialog.UnRegisterDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.modules.login.LoginActivity
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.tools.Utils
import com.alrotix.pdfconverter.wxapi.WXEntryActivity
import com.alrotix.pdfconverter.wxapi.WXPayEntryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/**
 * waitUntil and server are inherited from AppTest.
 */
class LoginPayTest : AppTest() {
    /**
     * Both getters are evaluated on every access, so each use reads the current application and
     * default MMKV.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val mmkv get() = MMKV.defaultMMKV()
    /**
     * Null when no toast has been shown since the last ShadowToast.reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Only an UnRegisterDialog that is still showing counts; a dismissed one or another dialog
     * type yields null.
     */
    private fun pendingDialog() = (ShadowDialog.getLatestDialog() as? UnRegisterDialog)?.takeIf { it.isShowing }
    /**
     * The agreement box is ticked because login otherwise refuses with pleaseagree, as the first
     * test shows.
     */
    private fun loginScreen(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .also { it.findViewById<CheckBox>(R.id.checkBox).isChecked = true }

    @Before
    fun freshEventBus() {
        // Nulling EventBus's static default instance makes the next getDefault build a new bus, so
        // subscribers registered by activities in an earlier test do not receive this test's
        // events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Sends a code, types it back and logs in; it returns either once the login screen finishes or
     * once the pending-deletion dialog appears, and callers check which.
     */
    private fun phoneLogin(phone: String): LoginActivity {
        // With the permission already granted, login skips the READ_PHONE_STATE request and goes
        // straight to the server.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val a = loginScreen()
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        // The reset keeps the wait below from matching a sendcodesuccess toast from an earlier
        // login.
        ShadowToast.reset()
        a.findViewById<View>(R.id.btn_code).performClick()
        waitUntil { toast() == a.getString(R.string.sendcodesuccess) }
        // verifyCode is the code the activity holds after sending, so the login uses the right
        // one.
        a.findViewById<EditText>(R.id.edit_code).setText(a.verifyCode)
        a.login(View(a))
        waitUntil { a.isFinishing || pendingDialog() != null }
        return a
    }

    /**
     * Packs the response into extras, then adds the token, SDK version, sending package and
     * checksum extras an incoming WeChat message carries.
     */
    private fun fromWechat(cls: Class<*>, resp: BaseResp): Intent {
        val extras = Bundle().also { resp.toBundle(it) }
        val ver = com.tencent.mm.opensdk.constants.Build.SDK_INT
        return Intent(app, cls).putExtras(extras)
            .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
            .putExtra("_mmessage_sdkVersion", ver)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(null, ver, "com.tencent.mm"))
    }

    // each refusal, the code sent with its countdown, then a login that asks READ_PHONE_STATE
    @Test
    fun phoneLoginRefusesThenLogsIn() {
        // Built without loginScreen so the agreement box starts unchecked for the first refusal.
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = a.findViewById<EditText>(R.id.edit_phone)
        val code = a.findViewById<EditText>(R.id.edit_code)
        val btn = a.findViewById<Button>(R.id.btn_code)
        // Calls login and expects the toast for id; the refusals below arrive in the order
        // agreement, network, phone, code.
        fun refused(id: Int) { a.login(btn); assertEquals(a.getString(id), toast()) }
        refused(R.string.pleaseagree)
        a.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        // The current network info is kept so it can be restored after the offline check.
        val net = a.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val cm = shadowOf(a.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(null)
        refused(R.string.checknetwork)
        cm.setActiveNetworkInfo(net)
        refused(R.string.inputphone)
        phone.setText("13800000013")
        refused(R.string.inputcode)
        btn.performClick()
        waitUntil { toast() == a.getString(R.string.sendcodesuccess) }
        assertFalse(btn.isEnabled)
        // While counting down, the button reads a number of seconds before resend and is disabled.
        assertTrue(btn.text.matches(Regex("\\d+秒后重发")))
        code.setText("000000")
        refused(R.string.codeerror)
        code.setText(a.verifyCode)
        // The right code with another number is refused as invalid, so the code stays bound to the
        // number it was sent to.
        phone.setText("13800000014")
        refused(R.string.codeinvalid)
        // Sixty seconds of main-looper time run the countdown out, re-enabling the button with its
        // sendcode label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(btn.isEnabled)
        assertEquals(a.getString(R.string.sendcode), btn.text.toString())
        phone.setText("13800000013")
        // The permission was never granted in this test, so this login asks for READ_PHONE_STATE
        // instead of calling the server.
        a.login(btn)
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Robolectric does not deliver the grant, so the result is passed to the activity by hand
        // to resume the login.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { a.isFinishing }
        assertTrue(Constants.isLogin && mmkv.decodeBool(Config.ISLOGIN))
        assertEquals("13800000013", mmkv.decodeString(Config.USERNAME))
        assertEquals("13800000013", mmkv.decodeString(Config.NICKNAME))
        assertEquals(Config.REG_TYPE_MOBILE, mmkv.decodeInt(Config.REG_TYPE))
        val posted = LiveDataBus.instance.with("login", LoginBean::class.java).value!!
        assertEquals(posted.jwt, mmkv.decodeString(Config.JWT))
        // A JWT has three dot-separated parts, header, payload and signature.
        assertEquals(3, mmkv.decodeString(Config.JWT)!!.split('.').size)
        // The monthly fee of 30 matches the first plan, priced ￥30.00 in payPlansAndUnpaidResults.
        assertEquals(30, Config.FEE_CONFIG!![0].fee_mon)
    }

    // a login to an account pending deletion shows the dialog; keep waiting finishes, give up logs in
    @Test
    fun pendingDeletionAtLogin() {
        // The first login creates the account and finishes normally.
        phoneLogin("13800000020")
        val v = Utils.getAppVersionNameInt(app)
        // The parameters are joined in alphabetical order with SECRET appended before hashing for
        // the sign.
        val sign = Utils.md5("lc=zh_CN&product_id=${Constants.PRODUCT_ID}&username=13800000020&version=$v" + Constants.SECRET, "utf-8", 32)
        val deleted = ApiClient.instance.getRetrofit(Api::class.java, Config.VIP_URL)
            .deleteuser("zh_CN", "13800000020", Constants.PRODUCT_ID, v, sign).blockingFirst()
        assertEquals(1, deleted.result)
        var a = phoneLogin("13800000020")
        // deleteTime is in seconds; multiplying by 1000 gives the milliseconds getYMD takes, and
        // the date must match the dialog text.
        val date = Utils.getYMD(deleted.deleteTime.toLong() * 1000)
        var dialog = pendingDialog()!!
        assertTrue(dialog.findViewById<TextView>(R.id.text_detail).text.startsWith("申请注销后15天内(至$date)"))
        // Cancel means keep the deletion request: the login screen finishes without the confirm
        // path.
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(a.isFinishing)
        // Cleared so that the assert after confirming shows the confirm path itself logged the
        // user in.
        Constants.isLogin = false
        a = phoneLogin("13800000020")
        dialog = pendingDialog()!!
        assertEquals("放弃注销,继续使用此账号", dialog.findViewById<TextView>(R.id.btn_confirm).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { a.isFinishing }
        assertTrue(Constants.isLogin)
        // Once deletion is given up the account is no longer pending, so a fresh login finishes
        // without the dialog.
        assertTrue(phoneLogin("13800000020").isFinishing)
    }

    // QQ not installed, then QQ's authorize activity answers and the login goes in as reg_type 2
    @Test
    fun qqLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val a = loginScreen()
        // No QQ package is installed yet, so the call only toasts.
        a.qqauth(View(a))
        assertEquals("QQ未安装", toast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        a.qqauth(View(a))
        // With the package installed, qqauth starts QQ for a result with request code 11101.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(11101, req.requestCode)
        assertEquals("com.tencent.mobileqq", req.intent.`package`)
        val data = Intent().putExtra("openid", "qq-open").putExtra("access_token", "qq-token")
            .putExtra("expires_in", "7776000").putExtra("nickname", "QQ用户")
            .putExtra("figureurl_qq", "qq-face").putExtra("unionid", "UID_qq-union")
        // Delivering the result as QQ would continues the login on the server.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data)
        waitUntil { a.isFinishing }
        assertEquals(Config.REG_TYPE_QQ, mmkv.decodeInt(Config.REG_TYPE))
        assertEquals("QQ用户", mmkv.decodeString(Config.NICKNAME))
        assertEquals("qq-face", mmkv.decodeString(Config.HEAD_IMAGE_URL))
        // The unionid "UID_qq-union" is stored as "qq-union", without the UID_ prefix.
        assertEquals("qq-union", mmkv.decodeString(Config.USERNAME))
        assertTrue(Constants.isLogin)
    }

    // SendAuth sent to WeChat; its answer through WXEntryActivity gets token and user info from WeChat's API
    // (the stand-in), then the login as reg_type 3 finishes and the me tab shows the WeChat nickname
    @Test
    fun wechatLoginThroughWXEntryActivity() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val a = loginScreen()
        // Sends a SendAuth request with state "none" to the WeChat package.
        a.wechatauth(View(a))
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, sent.getIntExtra("_wxapi_command_type", 0))
        assertEquals("none", sent.getStringExtra("_wxapi_sendauth_req_state"))
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code"; state = "none" }
        // Creating the entry activity with WeChat's answer carrying code "wx-code" finishes it at
        // once; the login continues in the background.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWechat(WXEntryActivity::class.java, resp)).create().get()
        assertTrue(entry.isFinishing)
        waitUntil { a.isFinishing }
        assertTrue(Constants.isLogin && mmkv.decodeBool(Config.ISLOGIN))
        assertEquals(Config.REG_TYPE_WECHAT, mmkv.decodeInt(Config.REG_TYPE))
        val nick = mmkv.decodeString(Config.NICKNAME)
        assertTrue(nick.startsWith("微信用户") && mmkv.decodeString(Config.USERNAME).startsWith("u"))
        assertTrue(mmkv.decodeString(Config.HEAD_IMAGE_URL).startsWith(server.baseUrl))
        // The me tab of a new MainActivity shows the nickname stored by the WeChat login.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_me
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(nick, main.findViewById<TextView>(R.id.text_nick).text.toString())
        // WeChat answers a code used before with an error: the login screen stays and says so
        val again = loginScreen()
        // The same resp is sent again, so WeChat is asked with a code that was already used.
        Robolectric.buildActivity(WXEntryActivity::class.java, fromWechat(WXEntryActivity::class.java, resp)).create()
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == "授权失败,请稍后重试" }
        assertFalse(again.isFinishing)
    }

    // four plans and prices; Alipay answers unpaid (the billing stand-in); WeChat PayReq cancelled/failed
    @Test
    @RoboConfig(qualifiers = "h800dp")
    fun payPlansAndUnpaidResults() {
        phoneLogin("13800000017")
        val p = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        // Lets the plan list load and lay out before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val plans = p.findViewById<RecyclerView>(R.id.recyclerview_payitem)
        fun row(i: Int) = listOf(R.id.text_time, R.id.text_price, R.id.text_totalprice)
            .joinToString("|") { plans.getChildAt(i).findViewById<TextView>(it).text }
        // Per-month prices come from the totals: 198 / 12 = 16.50 and 398 / 36 = 11.055…, shown as
        // 11.06.
        assertEquals(listOf("1个月|￥30.00/月|", "1年|￥16.50/月|共计：￥198.00", "3年|￥11.06/月|共计：￥398.00", "单次|￥5.00元|"),
            (0 until plans.adapter!!.itemCount).map { row(it) })
        val root = p.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The amount label is the first child of the last child of the layout root.
        val total = (root.getChildAt(root.childCount - 1) as ViewGroup).getChildAt(0) as TextView
        assertEquals("支付金额:30.00元", total.text.toString())
        // Picking the three-year row sets the amount to 398.00.
        plans.getChildAt(2).performClick()
        assertEquals("支付金额:398.00元", total.text.toString())
        p.pay(total)
        // With the pay type selected at start, the payment ends in a failure toast with code 4000.
        waitUntil { toast() == "支付失败4000" }
        val types = p.findViewById<RecyclerView>(R.id.recyclerview_paytype)
        assertEquals("微信支付", types.getChildAt(1).findViewById<TextView>(R.id.text_type).text.toString())
        // The second pay type row is WeChat pay.
        types.getChildAt(1).performClick()
        // A WeChat package carrying the pay-entry meta-data is installed before paying with
        // WeChat.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
            }
        })
        p.pay(total)
        var sent: Intent? = null
        // Waits for the PayReq activity start and keeps the intent for the checks below.
        waitUntil { shadowOf(app).nextStartedActivity?.also { sent = it } != null }
        assertEquals("com.tencent.mm", sent!!.component!!.packageName)
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, sent!!.getIntExtra("_wxapi_command_type", 0))
        assertTrue(sent!!.getStringExtra("_wxapi_payreq_prepayid")!!.startsWith("wx"))
        // Builds WXPayEntryActivity with a PayResp of the given code and error text, as WeChat's
        // answer.
        fun answer(code: Int, err: String?) = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            fromWechat(WXPayEntryActivity::class.java, PayResp().apply { errCode = code; errStr = err })).create().get()
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing)
        assertEquals("支付取消", toast())
        // A general failure toasts the error text after the failure prefix.
        answer(BaseResp.ErrCode.ERR_COMM, "余额不足")
        assertEquals("支付失败:余额不足", toast())
        // A fresh login reports isvip 0, so neither answer counted as a payment.
        phoneLogin("13800000017")
        assertEquals(0, LiveDataBus.instance.with("login", LoginBean::class.java).value!!.isvip)
    }

    // notice, link, checkbox refusal, confirm with the nickname, deleteuser, success page; a server error toasts
    @Test
    fun deleteAccount() {
        phoneLogin("13800000019")
        val u = Robolectric.buildActivity(UnRegisterActivity::class.java).setup().get()
        assertTrue(u.findViewById<TextView>(R.id.text_tips1).text.contains("您的账号将在15天内被注销"))
        val link = u.findViewById<TextView>(R.id.text_tips2)
        val text = link.text as Spanned
        // Exactly one clickable span is expected in the notice text.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("《账号注销须知》", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        span.onClick(link)
        val opened = shadowOf(u).nextStartedActivity
        assertEquals(AgreeMentActivity::class.java.name, opened.component!!.className)
        // The notice link opens the agreement screen with type 2.
        assertEquals(2, opened.getIntExtra("type", -1))
        // Without the licence box ticked, unregister only toasts.
        u.unregister(link)
        assertEquals("请同意注销须知", toast())
        u.findViewById<CheckBox>(R.id.checkbox_license).isChecked = true
        u.unregister(link)
        val dialog = ShadowDialog.getLatestDialog() as UnRegisterDialog
        // The confirm dialog shows the logged-in username.
        assertEquals("13800000019", dialog.findViewById<TextView>(R.id.text_detail).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { u.isFinishing }
        assertFalse(Constants.isLogin)
        // After deleteuser the user is logged out and the posted login bean is cleared.
        assertNull(LiveDataBus.instance.with("login", LoginBean::class.java).value)
        val next = shadowOf(u).nextStartedActivity
        assertEquals(UnRegisterSuccessActivity::class.java.name, next.component!!.className)
        val done = Robolectric.buildActivity(UnRegisterSuccessActivity::class.java, next).setup().get()
        assertEquals("您的注销申请已提交，账号将在15天后注销。如果您在15天内重新登录此账号，则视为取消注销申请。",
            done.findViewById<TextView>(R.id.textunregister).text.toString())
        done.success(link)
        assertTrue(done.isFinishing)
        // Leaving the success page uses the bottom_out exit animation.
        assertEquals(R.anim.bottom_out, shadowOf(done).pendingTransitionExitAnimationResourceId)
        phoneLogin("13800000019")
        // Logging back in within the 15 days hits the pending-deletion dialog.
        assertTrue(pendingDialog() != null)
        // An unknown username makes deleteuser fail, so the screen stays open and toasts that the
        // account does not exist.
        mmkv.encode(Config.USERNAME, "13800000099")
        val again = Robolectric.buildActivity(UnRegisterActivity::class.java).setup().get()
        again.findViewById<CheckBox>(R.id.checkbox_license).isChecked = true
        again.unregister(link)
        (ShadowDialog.getLatestDialog() as UnRegisterDialog).findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { toast() == "账号不存在" }
        assertFalse(again.isFinishing)
    }
}
