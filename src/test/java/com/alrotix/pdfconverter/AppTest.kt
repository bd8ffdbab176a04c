package com.alrotix.pdfconverter

import android.os.Looper
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.database.AppDatabase
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.stubs.server.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the app runs in Robolectric (its host) against the stand-in servers in stubs/,
 * started on a free port for each test. Process-wide singletons are reset so that each test starts as a
 * fresh install.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start()
        resetSingleton(AppDatabase::class.java, AppDatabase.Companion)
        AppDatabase.init(RuntimeEnvironment.getApplication())   // the app's onCreate ran before the reset
        resetSingleton(FileDataRepository::class.java, FileDataRepository.Companion)
        Constants.isLogin = false
        Config.FEE_CONFIG = null
        LiveDataBus.instance.map.clear()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun resetSingleton(clazz: Class<*>, companion: Any) {
        val field = clazz.getDeclaredField("INSTANCE")
        field.isAccessible = true
        field.set(companion, null)
    }

    /** Runs the main looper until [condition] holds, while the app's io threads and the server work. */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }
}
