/*
 * Drives the account screens in Robolectric against the server that AppTest starts: the agreement
 * viewer, MainActivity's me tab, settings and about. Each test asserts on views, started intents,
 * toasts and MMKV state. Helpers seed MMKV with an answered privacy prompt and a stored login,
 * then build MainActivity and poll with waitUntil until its start-up login has replaced the stored
 * JWT. Whatever a test writes to MMKV, or to the server with setMember, is what the app reads back
 * within that test.
 */
package com.alrotix.pdfconverter

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.alrotix.pdfconverter.activity.AboutActivity
import com.alrotix.pdfconverter.activity.AgreeMentActivity
import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.activity.PayActivity
import com.alrotix.pdfconverter.activity.SettingsActivity
import com.alrotix.pdfconverter.activity.UnRegisterActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.modules.login.LoginActivity
import com.alrotix.pdfconverter.view.toast.style.WhiteToastStyle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

class AccountScreensTest : AppTest() {
    private val user = "13800138000"
    private val app get() = RuntimeEnvironment.getApplication()
    private val mmkv get() = MMKV.defaultMMKV()

    private fun agreed() {
        // Storing ISSHOWPRIVACY false together with the installed versionCode is how these tests
        // start MainActivity past the privacy prompt.
        mmkv.encode(Config.ISSHOWPRIVACY, false)
        mmkv.encode(Config.VERSIONCODE, app.packageManager.getPackageInfo(app.packageName, 0).versionCode)
    }

    // the stored login a real login leaves, then the auto login at start against the stand-in
    private fun startLoggedIn(regType: Int = Config.REG_TYPE_MOBILE): MainActivity {
        // These are the MMKV keys a real login leaves, with regType choosing mobile by default or
        // QQ for the avatar test; the seeded JWT "old" lets the wait below detect a fresh one.
        agreed()
        mmkv.encode(Config.ISLOGIN, true)
        mmkv.encode(Config.USERNAME, user)
        mmkv.encode(Config.NICKNAME, "小明")
        mmkv.encode(Config.REG_TYPE, regType)
        mmkv.encode(Config.JWT, "old")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wait ends only when the in-memory login flag is set and the stored JWT is no longer
        // "old", which shows the start-up login reached the server and stored its answer.
        waitUntil { Constants.isLogin && mmkv.decodeString(Config.JWT) != "old" }
        return main
    }

    private fun meTab(main: MainActivity): MainActivity {
        // Selecting the item fires the navigation listener; idling the main looper then runs
        // whatever the selection posted, so the me tab's views exist before the caller looks them
        // up.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_me
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The cast assumes the latest dialog is a TipsDialog; any other dialog type throws and fails
     * the test.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as TipsDialog).findViewById<View>(R.id.btn_confirm).performClick()

    private fun started(a: Activity, cls: Class<*>): Intent {
        // nextStartedActivity consumes one recorded start per call, and it returns null when there
        // is none, which would make the component access throw; tests that expect no start check
        // for null directly.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    // every toast goes through ToastUtils, its view the TextView styled by WhiteToastStyle
    private fun toast(): String {
        // Besides returning the text, this checks the toast has a custom TextView coloured like a
        // fresh WhiteToastStyle, is centred, and shows the text Robolectric recorded; a toast
        // without a custom TextView fails the cast.
        val toast = ShadowToast.getLatestToast()
        val view = toast.view as TextView
        assertEquals(WhiteToastStyle().textColor, view.currentTextColor)
        assertEquals(Gravity.CENTER, toast.gravity)
        assertEquals(ShadowToast.getTextOfLatestToast(), view.text.toString())
        return view.text.toString()
    }

    @Test  // each type shows its title and its asset PDF through the pdf.js viewer page
    fun agreementsLoadTheirPdfInTheViewer() {
        // The index from forEachIndexed is the type extra: 0 is the privacy agreement, 1 the user
        // agreement and 2 the unregister notice, each paired with its title and asset file.
        listOf("隐私协议" to "privacy.pdf", "用户协议" to "lisence.pdf", "账号注销须知" to "unregister.pdf")
            .forEachIndexed { type, (title, pdf) ->
                val intent = Intent(app, AgreeMentActivity::class.java).putExtra("type", type)
                val a = Robolectric.buildActivity(AgreeMentActivity::class.java, intent).setup().get()
                assertEquals(title, text(a, R.id.text_title))
                assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=file:///android_asset/$pdf",
                    shadowOf(a.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
                // Opening and closing each viewer file proves the asset exists, since open throws
                // for a missing one.
                listOf("pdfjs/web/viewer.html", "pdfjs/build/pdf.min.js", "pdfjs/build/pdf.worker.min.js")
                    .forEach { a.assets.open(it).close() }
                // Every PDF begins with the four bytes %PDF, so this checks that the asset is a
                // real PDF and not just present.
                assertEquals("%PDF", String(a.assets.open(pdf).use { it.readNBytes(4) }))
                // back takes a View like a layout onClick handler; finishing the activity is the
                // effect checked here.
                a.back(View(a))
                assertTrue(a.isFinishing)
            }
    }

    @Test  // a stored login signs in at start; a refusal toasts; the me tab's button follows isvip
    fun autoLoginAtStartReachesTheMeTab() {
        agreed()
        mmkv.encode(Config.ISLOGIN, true)
        mmkv.encode(Config.USERNAME, "")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // With ISLOGIN true but an empty username, the start-up login must fail: the test waits
        // for a toast, expects the empty-username message, and isLogin stays false.
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("用户名为空", toast())
        assertFalse(Constants.isLogin)

        // deleteDuration is zeroed first, so the 15 seen afterwards can only come from what the
        // login flow loaded.
        Config.deleteDuration = 0
        var main = meTab(startLoggedIn())
        // A JWT has three dot-separated parts, so a split size of 3 shows that a server token
        // replaced "old".
        assertEquals(3, mmkv.decodeString(Config.JWT).split('.').size)
        assertEquals(15, Config.deleteDuration)
        // FEE_CONFIG, which AppTest resets to null, is filled during start-up; the login
        // LiveData's isvip of 0 is what makes the button read the open string.
        assertEquals(30, Config.FEE_CONFIG!![0].fee_mon)
        assertEquals(0, LiveDataBus.instance.with("login", LoginBean::class.java).value!!.isvip)
        assertEquals(app.getString(R.string.open), text(main, R.id.btnlogin))

        // After the server marks the user as a member, starting again turns the same button into
        // the pay string, so the text follows isvip.
        server.setMember(user, true)
        main = meTab(startLoggedIn())
        assertEquals(app.getString(R.string.pay), text(main, R.id.btnlogin))
    }

    @Test  // logged out: the nologin view, each row's screen, praise with and without a market
    fun meTabLoggedOutRowsAndPraise() {
        agreed()
        val main = meTab(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // Logged out, only the no-login text shows, and the login group and logout text are
        // hidden.
        assertTrue(shown(main, R.id.text_nologin))
        assertFalse(shown(main, R.id.group_login) || shown(main, R.id.text_logout))
        assertEquals(app.getString(R.string.nologin), text(main, R.id.btnlogin))
        click(main, R.id.btnlogin)
        started(main, LoginActivity::class.java)
        click(main, R.id.layout_privacy)
        // The privacy row opens AgreeMentActivity with type 0, the same type the agreement test
        // maps to the privacy PDF.
        assertEquals(0, started(main, AgreeMentActivity::class.java).getIntExtra("type", -1))
        click(main, R.id.layout_settings)
        started(main, SettingsActivity::class.java)
        click(main, R.id.layout_about)
        started(main, AboutActivity::class.java)

        // With no market app resolving and the default brand, praise shows the generic no-market
        // toast and starts nothing.
        click(main, R.id.layout_praise)
        assertEquals("您未安装应用商店!", toast())
        // Setting Build.BRAND by reflection switches the app to the brand-specific message; the
        // changed brand stays for the rest of this test.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Xiaomi")
        click(main, R.id.layout_praise)
        assertEquals("您未安装小米应用商店!", toast())
        // The null check confirms that neither praise click so far started an activity.
        assertNull(shadowOf(main).nextStartedActivity)
        // Registering an activity with a VIEW filter for the market scheme and DEFAULT category
        // makes the market intent resolve, so the third click starts it, aimed at that package,
        // with the app's package in the details URI.
        val market = ComponentName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(market)
        shadowOf(app.packageManager).addIntentFilterForActivity(market, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        click(main, R.id.layout_praise)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("com.xiaomi.market", intent.`package`)
        assertEquals("market://details?id=${app.packageName}", intent.dataString)
    }

    @Test  // logged in: nickname, ID, pay button; logout asks, cancel keeps it, confirm clears the stored login
    fun meTabLoggedInAndLogout() {
        val main = meTab(startLoggedIn())
        assertEquals("小明", text(main, R.id.text_nick))
        assertEquals("ID:$user", text(main, R.id.text_username))
        assertTrue(shown(main, R.id.group_login) && shown(main, R.id.text_logout) && !shown(main, R.id.text_nologin))
        click(main, R.id.btnlogin)
        started(main, PayActivity::class.java)

        // Cancel on the confirm dialog must leave both the in-memory flag and the stored ISLOGIN
        // true.
        click(main, R.id.text_logout)
        (ShadowDialog.getLatestDialog() as TipsDialog).findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(Constants.isLogin && mmkv.decodeBool(Config.ISLOGIN))
        click(main, R.id.text_logout)
        confirm()
        // Confirm clears both flags and stores USERNAME and JWT as empty strings, which is why
        // they decode as "" and not null.
        assertFalse(Constants.isLogin || mmkv.decodeBool(Config.ISLOGIN))
        assertEquals(listOf("", ""), listOf(mmkv.decodeString(Config.USERNAME), mmkv.decodeString(Config.JWT)))
        assertTrue(shown(main, R.id.text_nologin) && !shown(main, R.id.group_login))
        assertEquals(app.getString(R.string.nologin), text(main, R.id.btnlogin))
        // Once logged out, the same button leads to LoginActivity instead of PayActivity.
        click(main, R.id.btnlogin)
        started(main, LoginActivity::class.java)
    }

    @Test  // a QQ or WeChat user's avatar is loaded from HEAD_IMAGE_URL
    fun meTabLoadsTheAvatarOfAQqUser() {
        val png = File(app.cacheDir, "head.png")
        // A real image is copied from the no-login placeholder and its path is stored as
        // HEAD_IMAGE_URL, so a successful load yields a drawable that was not created from the
        // me_nologin resource.
        app.resources.openRawResource(R.mipmap.me_nologin).use { input -> png.outputStream().use { input.copyTo(it) } }
        mmkv.encode(Config.HEAD_IMAGE_URL, png.path)
        val icon = meTab(startLoggedIn(Config.REG_TYPE_QQ)).findViewById<ImageView>(R.id.image_icon)
        // The avatar loads asynchronously, so the test polls until the drawable exists and is no
        // longer the placeholder resource.
        waitUntil { icon.drawable != null && shadowOf(icon.drawable).createdFromResId != R.mipmap.me_nologin }
    }

    @Test  // logged out: no account rows; clear history asks, cancel keeps the rows, confirm deletes all
    fun settingsClearHistory() {
        val repo = FileDataRepository.getInstance()
        // Both rows are inserted on Schedulers.io and the test blocks until the insert completes,
        // so the screen opens with two rows present.
        repo.insertFile(FileHistory("a.pdf", "k1", "/a.pdf", 1, 10, 0), FileHistory("b.txt", "k2", "/b.txt", 2, 20, 3))!!
            .subscribeOn(Schedulers.io()).blockingAwait()
        // rows re-queries the whole table on each call, so it reflects deletions made after the
        // screen opened.
        val rows = { repo.getAll()!!.subscribeOn(Schedulers.io()).blockingFirst().size }
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // AppTest resets the login flag, so the unregister and logout rows and their dividers are
        // all hidden here.
        assertFalse(listOf(R.id.layout_unregister, R.id.divide_unregister, R.id.layout_logout, R.id.divide_logout)
            .any { shown(s, it) })
        click(s, R.id.layout_clear)
        (ShadowDialog.getLatestDialog() as TipsDialog).findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(2, rows())
        click(s, R.id.layout_clear)
        confirm()
        // The deletion ends in a toast, which is waited for before the message and the empty table
        // are checked.
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("删除成功!", toast())
        assertEquals(0, rows())
    }

    @Test  // logged in: the account rows show, unregister opens its screen, logout logs the me tab out
    fun settingsLoggedInUnregisterAndLogout() {
        val main = meTab(startLoggedIn())
        click(main, R.id.layout_settings)
        val intent = started(main, SettingsActivity::class.java)
        // The settings screen is built from the exact intent MainActivity started, so it runs with
        // the same extras and login state.
        val s = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val account = listOf(R.id.layout_unregister, R.id.divide_unregister, R.id.layout_logout, R.id.divide_logout)
        assertTrue(account.all { shown(s, it) })
        click(s, R.id.layout_unregister)
        started(s, UnRegisterActivity::class.java)
        click(s, R.id.layout_logout)
        // After confirm, idling lets the logout spread: settings hides its account rows, and the
        // still-living MainActivity's me tab shows the logged-out view.
        confirm()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Constants.isLogin || account.any { shown(s, it) })
        assertFalse(mmkv.decodeBool(Config.ISLOGIN))
        assertTrue(shown(main, R.id.text_nologin))
    }

    @Test  // about's links open the privacy and user agreements; back closes
    fun aboutLinks() {
        val a = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        listOf("隐私政策", "用户协议").forEachIndexed { type, label ->
            val views = ArrayList<View>()
            // Links are found by their visible text anywhere in the window; single() fails if a
            // label matches no view or more than one.
            a.window.decorView.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT)
            views.single().performClick()
            // The list index is the expected type: 0 for the privacy policy and 1 for the user
            // agreement, as in the agreement test.
            assertEquals(type, started(a, AgreeMentActivity::class.java).getIntExtra("type", -1))
        }
        a.back(View(a))
        assertTrue(a.isFinishing)
    }
}
