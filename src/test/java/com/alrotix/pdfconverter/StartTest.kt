/*
 * Robolectric tests drive MainActivity through its first launch: the three-tab bottom navigation,
 * and the privacy dialog's agree, refuse, review, link and exit paths. Each test builds a fresh
 * activity with start() and takes the newest dialog from ShadowDialog. It clicks views by id, then
 * checks dialog visibility, the MMKV entries Config.ISSHOWPRIVACY and Config.VERSIONCODE, and the
 * intents or permission requests the shadows record. The default MMKV keeps its values across
 * start() calls within one test, so the later launches in a test see what earlier clicks stored.
 */
package com.alrotix.pdfconverter

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.alrotix.pdfconverter.activity.AgreeMentActivity
import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.dialog.PrivacysDialog
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.fragment.MainFragment
import com.alrotix.pdfconverter.fragment.MeFragment
import com.alrotix.pdfconverter.modules.managedoc.DocFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.permissions.Permission
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the package versionCode that the agree path is expected to store under
     * Config.VERSIONCODE.
     */
    private val version get() = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    private val mmkv get() = MMKV.defaultMMKV()

    /**
     * setup() takes the activity through create, start and resume, so the navigation view and the
     * privacy dialog already exist when this returns.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The cast throws if the newest dialog is some other dialog, such as TipsDialog.
     */
    private fun privacyDialog() = (ShadowDialog.getLatestDialog() as PrivacysDialog).also { assertTrue(it.isShowing) }

    @Test  // three tabs, each showing its fragment; reselecting does nothing; back finishes
    fun firstStartShowsThreeTabsAndThePrivacyDialog() {
        val activity = start()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertEquals(3, nav.menu.size())
        assertTrue(ShadowDialog.getLatestDialog() is PrivacysDialog)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The nav host's child manager marks the fragment that Navigation is currently showing as
        // its primary navigation fragment.
        fun shown() = host.childFragmentManager.primaryNavigationFragment!!
        assertTrue(shown() is MainFragment)
        nav.selectedItemId = nav.menu.getItem(1).itemId
        // Idling the main looper runs the navigation transaction queued by the selection before
        // the shown fragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        val doc = shown()
        assertTrue(doc is DocFragment)
        nav.selectedItemId = nav.menu.getItem(1).itemId
        shadowOf(Looper.getMainLooper()).idle()
        // Reselecting the current tab must keep the same DocFragment instance rather than build a
        // new one.
        assertSame(doc, shown())
        nav.selectedItemId = nav.menu.getItem(2).itemId
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is MeFragment)
        // Back is expected to finish the activity while the Me tab is shown, not return to the
        // first tab.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test  // agree stores the flag and version, asks permissions when missing; hidden until a version bump
    fun privacyAgreeHidesItUntilAVersionBump() {
        val main = start()
        var dialog = privacyDialog()
        dialog.findViewById<View>(R.id.button).performClick()
        assertFalse(dialog.isShowing)
        // The default is true, so this passes only if agreeing actually wrote false.
        assertFalse(mmkv.decodeBool(Config.ISSHOWPRIVACY, true))
        assertEquals(version, mmkv.decodeInt(Config.VERSIONCODE, -1))
        // Robolectric grants no permissions by default, so agreeing is expected to open
        // TipsDialog, whose confirm button triggers the request checked below.
        val tips = ShadowDialog.getLatestDialog() as TipsDialog
        assertTrue(tips.isShowing)
        tips.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(Permission.Group.STORAGE_AND_PHONE.toList(),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // The same count of shown dialogs after a new launch proves that neither dialog appeared
        // again.
        val shown = ShadowDialog.getShownDialogs().size
        start()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        mmkv.encode(Config.VERSIONCODE, version - 1)
        shadowOf(app).grantPermissions(*Permission.Group.STORAGE_AND_PHONE)
        start()
        dialog = privacyDialog()
        dialog.findViewById<View>(R.id.button).performClick()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(version, mmkv.decodeInt(Config.VERSIONCODE, -1))
    }

    @Test  // refuse swaps to the retry panel and review back, the two links, exit keeps the flag
    fun privacyRefuseReviewLinksAndExit() {
        val main = start()
        val dialog = privacyDialog()
        val retry = dialog.findViewById<View>(R.id.layoutretry)
        val warm = dialog.findViewById<View>(R.id.layout_warmprivacy)
        dialog.findViewById<View>(R.id.btn_noagree).performClick()
        // Refusing shows the retry panel and hides the privacy text panel. Review then swaps them
        // back.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(retry.visibility, warm.visibility))
        dialog.findViewById<View>(R.id.btn_review).performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(retry.visibility, warm.visibility))

        val textView: TextView = dialog.findViewById(R.id.text_privacy)
        val text = textView.text as Spanned
        // The spans are sorted by start offset, so index 0 is the privacy-policy link and index 1
        // is the user-agreement link.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《隐私政策》", "《用户协议》"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        links.forEachIndexed { type, link ->
            link.onClick(textView)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(AgreeMentActivity::class.java.name, intent.component!!.className)
            // Each link's index must equal the "type" extra passed to AgreeMentActivity.
            assertEquals(type, intent.getIntExtra("type", -1))
        }

        dialog.findViewById<View>(R.id.btn_noagree).performClick()
        dialog.findViewById<View>(R.id.btn_exit).performClick()
        assertFalse(dialog.isShowing)
        // Exiting must leave ISSHOWPRIVACY true, so the next launch shows a new dialog instance.
        assertTrue(mmkv.decodeBool(Config.ISSHOWPRIVACY, false))
        start()
        assertTrue(privacyDialog() !== dialog)
    }
}
