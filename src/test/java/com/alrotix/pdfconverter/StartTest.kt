package com.alrotix.pdfconverter

import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.dialog.PrivacysDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    @Test
    fun firstStartShowsThreeTabsAndThePrivacyDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        assertEquals(3, nav.menu.size())
        assertTrue(ShadowDialog.getLatestDialog() is PrivacysDialog)
    }
}
