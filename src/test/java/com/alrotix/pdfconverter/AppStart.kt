package com.alrotix.pdfconverter

import android.graphics.Bitmap
import android.graphics.Canvas
import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.stubs.server.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command's host: Robolectric plays the device, creating PdfConvertApplication and the launcher
 * MainActivity from the real manifest and resources, against the stand-in servers; the screen (with the
 * privacy dialog of a first start) is saved to target/app-start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = StandInServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { dialog ->
            canvas.drawARGB(128, 0, 0, 0)
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App started against " + server.baseUrl + "; screen saved to target/app-start.png")
        server.stop()
    }
}
