/*
 * Runs document conversions end to end against the server that AppTest starts: PreviewActivity for
 * PDF to text, images and Excel, and ImportImageActivity for images to PDF. loginAs gets a real
 * JWT from the server's login call and stores it as a phone login does, and setMember makes that
 * user a member. Login and membership are checked before each conversion. Upload, conversion and
 * status polling run off the main looper, so tests wait on dialogs, toasts and the history
 * database.
 */
package com.alrotix.pdfconverter

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.alrotix.pdfconverter.activity.PayActivity
import com.alrotix.pdfconverter.activity.PreviewActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.dialog.AdvancedDialog
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.modules.importimage.ImportImageActivity
import com.alrotix.pdfconverter.modules.login.LoginActivity
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.tools.Utils
import com.tencent.mmkv.MMKV
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.zip.ZipFile
import javax.imageio.ImageIO

class ConvertTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    // The state a phone login leaves: the server's login answer (JWT) stored as LoginActivity stores it.
    private fun loginAs(name: String) {
        // The sign is the md5 of the login parameters, in alphabetical key order, with
        // Constants.SECRET appended. For user 13800000001 that is
        // partner_id=0&product_id=…&reg_type=1&uid=dev1&username=13800000001&version=<version>
        // plus the secret. loginAction gets the same values, and blockingFirst throws if the call
        // fails.
        val version = Utils.getAppVersionNameInt(app)
        val sign = Utils.md5("partner_id=0&product_id=${Constants.PRODUCT_ID}&reg_type=1&uid=dev1&username=$name" +
                "&version=$version" + Constants.SECRET, "utf-8", 32)
        val bean = ApiClient.instance.getRetrofit(Api::class.java, Config.VIP_URL)
            .loginAction(1, Constants.PRODUCT_ID, name, 0, "dev1", version, sign).blockingFirst()
        MMKV.defaultMMKV().encode(Config.USERNAME, name)
        MMKV.defaultMMKV().encode(Config.ISLOGIN, true)
        // Both the stored keys and the in-memory flag are set, since LoginActivity itself never
        // runs here.
        MMKV.defaultMMKV().encode(Config.JWT, bean.jwt)
        Constants.isLogin = true
    }

    /**
     * A null text writes a plain-text file that is not a PDF, used to make conversion fail;
     * otherwise PDFBox writes a one-page PDF with the text at 72,700 points in 14 pt Helvetica.
     */
    private fun pdf(name: String, text: String?) = File(app.cacheDir, name).also { f ->
        if (text == null) f.writeText("not a pdf") else PDDocument().use { doc ->
            doc.addPage(PDPage())
            PDPageContentStream(doc, doc.getPage(0)).use {
                it.beginText(); it.setFont(PDType1Font.HELVETICA, 14f); it.newLineAtOffset(72f, 700f)
                it.showText(text); it.endText()
            }
            doc.save(f)
        }
    }

    /**
     * Opens PreviewActivity as a chooser would, with srctype PDF, the requested dsttype, and the
     * bare file name.
     */
    private fun preview(path: String, dst: Int) = Robolectric.buildActivity(PreviewActivity::class.java,
        Intent(app, PreviewActivity::class.java).putExtra("path", path).putExtra("srctype", Config.DOCUMENT_TYPE_PDF)
            .putExtra("dsttype", dst).putExtra("filename", File(path).name)).setup().get()

    private fun tips(title: String): TipsDialog {
        // Polls for up to 30 s. The safe cast and the toString comparison mean that another
        // dialog, no dialog or a missing title only keeps it waiting, never throws.
        waitUntil(30000) { (ShadowDialog.getLatestDialog() as? TipsDialog)?.findViewById<TextView>(R.id.tvTitle)?.text.toString() == title }
        return ShadowDialog.getLatestDialog() as TipsDialog
    }

    // "查看" on the success dialog: the started preview of the result, which must be in the history
    private fun viewResult(activity: Activity, type: Int): File {
        // The confirm button of the success dialog is the view action that starts a preview of the
        // result.
        tips("转换成功").findViewById<View>(R.id.btn_confirm).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        // A dsttype of -1 marks a view-only preview, which is why its convert button is checked as
        // gone below.
        assertEquals(-1, next.getIntExtra("dsttype", 0))
        val out = File(next.getStringExtra("path")!!)
        // The result must reach the history with the expected type before the preview is checked.
        waitUntil { FileDataRepository.getInstance().getAll()!!.blockingFirst().any { it.filepath == out.path && it.filetype == type } }
        val shown = Robolectric.buildActivity(PreviewActivity::class.java, next).setup().get()
        assertEquals(View.GONE, shown.findViewById<View>(R.id.btn_convert).visibility)
        // Only the end of the URL is compared, so any viewer prefix before the output path is
        // allowed.
        assertTrue(shadowOf(shown.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith(out.path))
        return out
    }

    @Test
    fun pdfToTxtAndToImagesEndInHistoryAndSuccessDialog() {
        server.setMember("13800000001", true)
        loginAs("13800000001")
        val src = pdf("hello.pdf", "Hello converter")
        var activity = preview(src.path, Config.DOCUMENT_TYPE_TXT)
        activity.findViewById<View>(R.id.btn_convert).performClick()
        // The text result must contain the words drawn into the source PDF.
        assertTrue(viewResult(activity, Config.DOCUMENT_TYPE_TXT).readText().contains("Hello converter"))
        activity = preview(src.path, Config.DOCUMENT_TYPE_IMAGE)
        activity.findViewById<View>(R.id.btn_convert).performClick()
        val zip = viewResult(activity, Config.DOCUMENT_TYPE_IMAGE)
        // The image result is a zip with one entry per page, so a one-page PDF gives exactly
        // page1.png.
        ZipFile(zip).use { z -> assertEquals(listOf("page1.png"), z.entries().toList().map { it.name }) }
    }

    @Test
    fun guestGoesToLoginNonMemberToPayAndAFailedTaskIsShown() {
        val activity = preview(pdf("broken.pdf", null).path, Config.DOCUMENT_TYPE_TXT)
        val button = activity.findViewById<View>(R.id.btn_convert)
        // As a guest, the first tap only starts LoginActivity.
        button.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        loginAs("13800000002")
        button.performClick()
        // A logged-in non-member gets the warm-tips dialog, whose confirm leads to PayActivity.
        tips(activity.getString(R.string.warmtips)).findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(PayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // As a member the broken file reaches conversion, and the failure shows as a toast with
        // the app's failure prefix.
        server.setMember("13800000002", true)
        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString()?.startsWith("转换过程出现:") == true }
    }

    @Test
    fun pdfToExcelSendsTheAdvancedChoice() {
        server.setMember("13800000003", true)
        loginAs("13800000003")
        val activity = preview(pdf("table.pdf", "a  1").path, Config.DOCUMENT_TYPE_Excel)
        activity.findViewById<View>(R.id.text_advanced).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AdvancedDialog
        // The dialog's rows bind after layout, hence the wait; tapping position 1 picks the second
        // option, and the dialog must close.
        waitUntil { dialog.findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(1) != null }
        dialog.findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertFalse(dialog.isShowing)
        activity.findViewById<View>(R.id.btn_convert).performClick()
        // The server records the last convert request's parameters, so excelSetting "1" shows the
        // chosen option was sent with the request.
        waitUntil { server.lastConvertParams()["excelSetting"] == "1" }
        // Either a toast or a TipsDialog ends the test; only the sent parameter is under test.
        waitUntil(30000) { ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() is TipsDialog }
    }

    private fun pickImages(activity: ImportImageActivity, sizes: List<Pair<Int, Int>>) {
        // Each size becomes a blank RGB PNG of that width and height in the cache, named by its
        // index.
        val files = sizes.mapIndexed { i, (w, h) ->
            File(app.cacheDir, "img$i.png").also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }
        }
        activity.findViewById<View>(R.id.image_add).performClick()
        // The picker is answered with a ClipData holding every file's URI: the first one seeds the
        // clip and the rest are added, as in a multi-select GET_CONTENT result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    @Test
    fun imagesToPdfInTheListedOrder() {
        val activity = Robolectric.buildActivity(ImportImageActivity::class.java).setup().get()
        // The sizes are all different, so the page sizes in the output show which image went
        // where.
        val sizes = listOf(100 to 50, 60 to 80, 120 to 90, 70 to 70)
        pickImages(activity, sizes)
        val button = activity.findViewById<TextView>(R.id.btn_trans)
        // The button text counts the picked images, 4 here.
        assertEquals(activity.getString(R.string.starttran, 4), button.text.toString())
        val rv = activity.findViewById<RecyclerView>(R.id.file_recyclerview)
        waitUntil { rv.findViewHolderForAdapterPosition(3) != null }
        // The first tap removes image 1 (60x80); the second tap on the same holder must remove
        // nothing more, which leaves 3.
        val delete = rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imagedelete)
        delete.performClick()
        delete.performClick()   // a second tap before the row has left removes nothing more
        assertEquals(activity.getString(R.string.starttran, 3), button.text.toString())
        // The wait lets the removal settle, with position 2 bound at index 2 and no layout pass
        // running, before the holders below are used.
        waitUntil { rv.findViewHolderForAdapterPosition(2)?.adapterPosition == 2 && !rv.isComputingLayout }
        // The ItemTouchHelper is the list's first item decoration. Its private mCallback is read
        // by reflection, and onMove is called directly to move row 0 to position 2. The list goes
        // from [100x50, 120x90, 70x70] to [120x90, 70x70, 100x50].
        val helper = rv.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(2)!!)
        button.performClick()
        // Converting as a guest starts LoginActivity first.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        server.setMember("13800000004", true)
        loginAs("13800000004")
        button.performClick()
        PDDocument.load(viewResult(activity, Config.DOCUMENT_TYPE_PDF)).use { doc ->
            assertEquals(listOf(sizes[2], sizes[3], sizes[0]), doc.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() })
        }
    }

    // Leaving the screen while the upload runs, or once the status is polled, ends the conversion there.
    @Test
    fun leavingDuringUploadOrPollingStopsTheConversion() {
        server.setMember("13800000005", true)
        loginAs("13800000005")
        // The loop runs twice: once leaving while the upload is still in flight, and once after
        // status polling has begun.
        for (polling in listOf(false, true)) {
            val controller = Robolectric.buildActivity(ImportImageActivity::class.java).setup()
            val activity = controller.get()
            pickImages(activity, listOf(40 to 30))
            activity.findViewById<View>(R.id.btn_trans).performClick()
            // Running one main-looper task at a time stops as soon as mDisposeStatus is set, so
            // the screen is destroyed before any status answer is handled; 20 s bounds the loop.
            if (polling) {   // one main-thread task at a time, so the screen is left before a status answer is handled
                val looper = shadowOf(Looper.getMainLooper())
                val start = System.currentTimeMillis()
                while (activity.mDisposeStatus == null && System.currentTimeMillis() < start + 20000)
                    if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
                assertTrue(activity.mDisposeStatus != null)
            }
            // After destroy, four seconds of looper idling give leftover work time to act; an
            // empty history shows that no result was saved in either run.
            controller.pause().stop().destroy()
            val end = System.currentTimeMillis() + 4000
            waitUntil { System.currentTimeMillis() > end }
            assertTrue(FileDataRepository.getInstance().getAll()!!.blockingFirst().isEmpty())
        }
    }
}
