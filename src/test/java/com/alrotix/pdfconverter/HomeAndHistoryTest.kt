/*
 * Exercises the home tab's two conversion grids, the document chooser, the history tab and its
 * share popup on a fixed 360x780 dp screen. The grids go through the storage permission request,
 * which is answered by hand with the result extras the system permission screen returns. The
 * chooser reads a MediaStore files table served by an in-memory SQLite provider, or a document
 * picked through GET_CONTENT. History tests write rows through FileDataRepository and watch
 * HistoryFileAdapter's notifications, checking both the database and every list shown after a
 * rename or delete.
 */
package com.alrotix.pdfconverter

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.Signature
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.activity.PreviewActivity
import com.alrotix.pdfconverter.adapter.HistoryFileAdapter
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.dialog.RenameDialog
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.modules.choosedoc.ChooseDocActivity
import com.alrotix.pdfconverter.modules.importimage.ImportImageActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as Device
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The qualifiers fix the screen size, which decides how many grid and list rows bind without
 * scrolling.
 */
@Device(qualifiers = "w360dp-h780dp")
class HomeAndHistoryTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        // Pre-answers the privacy prompt in MMKV before MainActivity is built, so no prompt dialog
        // is in the way.
        MMKV.defaultMMKV().encode(Config.ISSHOWPRIVACY, false)
        MMKV.defaultMMKV().encode(Config.VERSIONCODE, 1)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling first lets rows beyond the visible ones bind, and the wait covers the layout
        // pass that binds them.
        rv.scrollToPosition(pos)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Visits every adapter position in turn, so names come in adapter order and off-screen rows
     * are included.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        row(rv, it).findViewById<TextView>(R.id.text_filename).text.toString()
    }

    /** Answers the pending permission request the way the host's permission screen does. */
    private fun answer(a: MainActivity, result: Int) {
        // The request must be exactly READ and then WRITE external storage. The answer carries
        // those names and the same result repeated once per name, for example two
        // PERMISSION_DENIED codes. Idling then delivers it to the activity's permission callback.
        val ask = shadowOf(a).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.action)
        val names = shadowOf(a).lastRequestedPermission.requestedPermissions
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), names.toList())
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        shadowOf(a.mainLooper).idle()
    }

    @Test
    fun pdfToGridAsksStorageAndOpensChooseDocOrSettings() {
        val a = start()
        val grid = a.findViewById<RecyclerView>(R.id.recycle_pdfto)
        // With rationale allowed, a denial only ends the request and no dialog appears.
        row(grid, 1).performClick()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        answer(a, PERMISSION_DENIED)
        assertNull(ShadowDialog.getLatestDialog())
        // With rationale off, a denial starts nothing and shows a TipsDialog instead; its confirm
        // opens the app's details settings at package: plus the package name.
        row(grid, 1).performClick()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false)
        answer(a, PERMISSION_DENIED)
        assertNull(shadowOf(a).nextStartedActivity)
        val tips = ShadowDialog.getLatestDialog() as TipsDialog
        tips.findViewById<View>(R.id.btn_confirm).performClick()
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + a.packageName, settings.dataString)

        // Position 5 of the PDF grid converts to images; once the permission is granted it opens
        // ChooseDocActivity with that title and the PDF-to-IMAGE types.
        row(grid, 5).performClick()
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        answer(a, PERMISSION_GRANTED)
        val choose = shadowOf(a).nextStartedActivity
        assertEquals(ChooseDocActivity::class.java.name, choose.component!!.className)
        assertEquals("PDF转图片", choose.getStringExtra("title"))
        assertEquals(Config.DOCUMENT_TYPE_PDF, choose.getIntExtra("srctype", -1))
        assertEquals(Config.DOCUMENT_TYPE_IMAGE, choose.getIntExtra("dsttype", -1))
        // With the permission now held, position 1 opens the chooser directly, with no request,
        // and targets Excel.
        row(grid, 1).performClick()
        assertEquals(Config.DOCUMENT_TYPE_Excel, shadowOf(a).nextStartedActivity.getIntExtra("dsttype", -1))
    }

    @Test
    fun toPdfGridOpensImportImageOrChooseDoc() {
        val a = start()
        val grid = a.findViewById<RecyclerView>(R.id.recycle_topdf)
        // Position 0 of the to-PDF grid opens ImportImageActivity directly, with no permission
        // request before it.
        row(grid, 0).performClick()
        assertEquals(ImportImageActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        row(grid, 2).performClick()
        val choose = shadowOf(a).nextStartedActivity
        assertEquals(ChooseDocActivity::class.java.name, choose.component!!.className)
        // Position 2 opens the chooser with an Excel source and a PDF target.
        assertEquals("Excel转PDF", choose.getStringExtra("title"))
        assertEquals(Config.DOCUMENT_TYPE_Excel, choose.getIntExtra("srctype", -1))
        assertEquals(Config.DOCUMENT_TYPE_PDF, choose.getIntExtra("dsttype", -1))
    }

    /** MediaStore's files table as the host's media provider serves it (the app queries it with SQL). */
    class MediaFiles : ContentProvider() {
        /**
         * The table lives in a fresh in-memory database created on first use, so each provider
         * starts empty; its columns are the ones the chooser reads.
         */
        private val db by lazy {
            SQLiteDatabase.create(null).apply {
                execSQL("create table files(_id integer primary key, _data text, date_added integer, _size integer, title text, mime_type text)")
            }
        }
        override fun onCreate() = true
        /**
         * The projection, selection, arguments and sort order go straight to SQLite, so the app's
         * own SQL filters and orders the rows; the uri is ignored.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            db.query("files", p, s, a, null, null, o)
        /**
         * Insert stores the row and returns the uri it was given, not a row uri.
         */
        override fun insert(uri: Uri, v: ContentValues?): Uri? = uri.also { db.insert("files", null, v) }
        override fun getType(uri: Uri): String? = null
        /**
         * Delete and update change nothing and report 0 rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun media(path: String, bytes: Int, added: Long, title: String, mime: String) {
        val f = File(app.cacheDir, path)
        // A negative byte count writes no file, so the row points at a missing path, while _size
        // still records the negative count.
        if (bytes >= 0) f.writeBytes(ByteArray(bytes))
        app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put("_data", f.path); put("date_added", added); put("_size", bytes.toLong())
            put("title", title); put("mime_type", mime)
        })
    }

    @Test
    fun chooseDocListsTheSourceTypeFromMediaStore() {
        Robolectric.setupContentProvider(MediaFiles::class.java, "media")
        // These are two existing PDFs, a PDF whose file is missing, and a Word file, inserted out
        // of date order.
        media("old.pdf", 100, 1_600_000_000, "old", "application/pdf")
        media("report.pdf", 1536, 1_700_000_000, "report", "application/pdf")
        media("gone.pdf", -1, 1_650_000_000, "gone", "application/pdf")
        media("memo.docx", 10, 1_650_000_000, "memo", "application/msword")
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val a = start()
        // Position 3 of the to-PDF grid has a text source; with no text rows, the chooser shows
        // its no-file view over an empty adapter.
        row(a.findViewById(R.id.recycle_topdf), 3).performClick()
        val txt = Robolectric.buildActivity(ChooseDocActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        waitUntil { txt.findViewById<View>(R.id.textnofile).visibility == View.VISIBLE }
        assertEquals(0, txt.mFileAdapter.itemCount)

        row(a.findViewById(R.id.recycle_pdfto), 0).performClick()
        val c = Robolectric.buildActivity(ChooseDocActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("PDF转WORD", c.findViewById<TextView>(R.id.texttitle).text)
        val rv = c.findViewById<RecyclerView>(R.id.file_recyclerview)
        waitUntil { rv.adapter!!.itemCount > 0 }
        // Rows come newest first by date_added, so report (1.7e9 s) lists before old (1.6e9 s).
        // gone is left out even though its date falls between them, and memo has another MIME
        // type.
        assertEquals(listOf("report", "old"), names(rv))
        val first = row(rv, 0)
        // 1536 bytes is 1.5 KB, and it is shown as 2KB.
        assertEquals("2KB", first.findViewById<TextView>(R.id.text_filesize).text)
        // date_added is in seconds, so the expected text multiplies by 1000 and formats the time
        // in the default time zone with the same pattern.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(1_700_000_000_000))
        assertEquals(time, first.findViewById<TextView>(R.id.text_createtime).text)
        assertEquals(R.mipmap.pdf, shadowOf(first.findViewById<ImageView>(R.id.imagetype).drawable).createdFromResId)
        assertEquals(View.INVISIBLE, c.findViewById<View>(R.id.textnofile).visibility)
        first.performClick()
        val preview = shadowOf(c).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(File(app.cacheDir, "report.pdf").path, preview.getStringExtra("path"))
        // The filename extra is the MediaStore title, without the extension.
        assertEquals("report", preview.getStringExtra("filename"))
        assertEquals(Config.DOCUMENT_TYPE_PDF, preview.getIntExtra("srctype", -1))
        assertEquals(Config.DOCUMENT_TYPE_Word, preview.getIntExtra("dsttype", -1))
    }

    // "添加文件" asks the document picker for the source type's files; a cancel changes nothing, a picked
    // content uri is copied into the cache and joins the list, and its row opens PreviewActivity
    @Test
    fun addFileFromThePickerJoinsTheList() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val intent = Intent(app, ChooseDocActivity::class.java)
            .putExtra("srctype", Config.DOCUMENT_TYPE_Word).putExtra("dsttype", Config.DOCUMENT_TYPE_PDF)
        val c = Robolectric.buildActivity(ChooseDocActivity::class.java, intent).setup().get()
        // addfile is the layout click handler, called directly with a throwaway view.
        c.addfile(View(c))
        val pick = shadowOf(c).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // For a Word source, the picker is limited to the two Word MIME types in this order.
        assertEquals(listOf("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // A cancelled pick leaves the list empty.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, c.mFileAdapter.itemCount)
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/memo.docx")
        // The content uri is backed by an in-memory stream of the text "memo", which the app must
        // copy to a file.
        shadowOf(app.contentResolver).registerInputStream(uri, "memo".byteInputStream())
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        val rv = c.findViewById<RecyclerView>(R.id.file_recyclerview)
        assertEquals(listOf("memo"), names(rv))
        assertEquals(View.INVISIBLE, c.findViewById<View>(R.id.textnofile).visibility)
        row(rv, 0).performClick()
        val preview = shadowOf(c).nextStartedActivity
        // The preview path is a file holding the stream's bytes, which shows the copy happened.
        assertEquals("memo", File(preview.getStringExtra("path")!!).readText())
        assertEquals(Config.DOCUMENT_TYPE_Word, preview.getIntExtra("srctype", -1))
        assertEquals(Config.DOCUMENT_TYPE_PDF, preview.getIntExtra("dsttype", -1))
    }

    private fun history(a: MainActivity, vararg rows: FileHistory): RecyclerView {
        // Inserts the rows, switches to the doc tab, and waits until the history list holds
        // exactly that many items.
        FileDataRepository.getInstance().insertFile(*rows)!!.blockingAwait()
        a.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_doc
        waitUntil { a.findViewById<RecyclerView>(R.id.recycler_doc)?.adapter?.itemCount == rows.size }
        return a.findViewById(R.id.recycler_doc)
    }

    /**
     * The fourth values 1000, 3000 and 2000 make the newest-first list b.docx, c.txt, a.pdf, which
     * the first history test checks.
     */
    private val rows = arrayOf(
        FileHistory("a.pdf", "k1", "/sdcard/a.pdf", 1000, 10, Config.DOCUMENT_TYPE_PDF),
        FileHistory("b.docx", "k2", "/sdcard/b.docx", 3000, 10, Config.DOCUMENT_TYPE_Word),
        FileHistory("c.txt", "k3", "/sdcard/c.txt", 2000, 10, Config.DOCUMENT_TYPE_TXT)
    )

    /**
     * Reads the database directly as key:name strings in the repository's order, without going
     * through the adapter.
     */
    private fun stored() = FileDataRepository.getInstance().getAll()!!.blockingFirst().map { it.filekey + ":" + it.filename }

    /** Every list the history shows from now on, as file names. */
    private fun shownLists(rv: RecyclerView): MutableList<List<String>> {
        // Records the adapter's whole file list on each full change or range removal, so a test
        // sees every list shown, including any stale list a late query pushes.
        val adapter = rv.adapter as HistoryFileAdapter
        val shown = mutableListOf<List<String>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown += adapter.getFileList().map { it.filename } }
            override fun onItemRangeRemoved(start: Int, count: Int) = onChanged()
        })
        return shown
    }

    /** Runs [action]; once the database holds [keys] and the list is redrawn (plus 200 ms for stale queries), every list shown is [names]. */
    private fun change(shown: MutableList<List<String>>, keys: List<String>, names: List<String>, action: () -> Unit) {
        // Clears the log, acts, and waits until the database matches and at least one list has
        // been shown. It then sleeps 200 ms and idles again so that late results are caught too.
        // The set of shown lists must be exactly the one expected list, so any different
        // intermediate list fails.
        shown.clear()
        action()
        waitUntil { stored() == keys && shown.isNotEmpty() }
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(setOf(names), shown.toSet())
    }

    private fun rename(rv: RecyclerView, pos: Int, name: String): RenameDialog {
        // The dialog is returned so a caller can check that it stayed open after an invalid name.
        row(rv, pos).findViewById<View>(R.id.image_rename).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RenameDialog
        dialog.findViewById<EditText>(R.id.text_detail).setText(name)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        return dialog
    }

    private fun delete(rv: RecyclerView, button: Int) {
        // Always deletes the first row, pressing cancel or confirm on the TipsDialog as button
        // chooses.
        row(rv, 0).findViewById<View>(R.id.image_delete).performClick()
        (ShadowDialog.getLatestDialog() as TipsDialog).findViewById<View>(button).performClick()
    }

    @Test
    fun historyListsNewestFirstFiltersByTabAndOpensPreview() {
        val a = start()
        val rv = history(a, *rows)
        val tabs = a.findViewById<TabLayout>(R.id.tab_doc)
        val empty = a.findViewById<Group>(R.id.group_nofile)
        // The three rows list newest first, and the empty-view group stays hidden.
        assertEquals(listOf("b.docx", "c.txt", "a.pdf"), names(rv))
        assertEquals(View.GONE, empty.visibility)
        // Tab 1 shows only the PDF row; tab 6 matches no row, so the empty group appears.
        tabs.getTabAt(1)!!.select()
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("a.pdf"), names(rv))
        tabs.getTabAt(6)!!.select()
        waitUntil { rv.adapter!!.itemCount == 0 && empty.visibility == View.VISIBLE }
        tabs.getTabAt(0)!!.select()
        waitUntil { rv.adapter!!.itemCount == 3 && empty.visibility == View.GONE }
        // A history row opens a view-only preview: srctype is the row's type and dsttype is -1.
        row(rv, 0).performClick()
        val preview = shadowOf(a).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("/sdcard/b.docx", preview.getStringExtra("path"))
        assertEquals("b.docx", preview.getStringExtra("filename"))
        assertEquals(Config.DOCUMENT_TYPE_Word, preview.getIntExtra("srctype", -9))
        assertEquals(-1, preview.getIntExtra("dsttype", -9))
        // With tab 4 showing only b.docx, the rename changes the database while every list shown
        // holds just the renamed row.
        tabs.getTabAt(4)!!.select()
        waitUntil { rv.adapter!!.itemCount == 1 }
        change(shownLists(rv), listOf("k2:b2.docx", "k3:c.txt", "k1:a.pdf"), listOf("b2.docx")) { rename(rv, 0, "b2.docx") }
    }

    @Test
    fun historyRenameAndDelete() {
        val a = start()
        val rv = history(a, *rows)
        val shown = shownLists(rv)
        // An empty name keeps the rename dialog open and shows the invalid-name toast.
        assertTrue(rename(rv, 1, "").isShowing)
        assertEquals(a.getString(R.string.filenameinvalid), ShadowToast.getTextOfLatestToast())
        // Renaming position 1 (c.txt) keeps its key k3 and its place in the order.
        change(shown, listOf("k2:b.docx", "k3:notes.txt", "k1:a.pdf"), listOf("b.docx", "notes.txt", "a.pdf")) {
            rename(rv, 1, "notes.txt")
        }
        // Cancel deletes nothing, so the next change starts from all three rows.
        delete(rv, R.id.btn_cancel)
        // Each confirm deletes the current first row, b.docx, then notes.txt, then a.pdf, until
        // the empty group shows.
        change(shown, listOf("k3:notes.txt", "k1:a.pdf"), listOf("notes.txt", "a.pdf")) { delete(rv, R.id.btn_confirm) }
        change(shown, listOf("k1:a.pdf"), listOf("a.pdf")) { delete(rv, R.id.btn_confirm) }
        change(shown, listOf(), listOf()) { delete(rv, R.id.btn_confirm) }
        assertEquals(View.VISIBLE, a.findViewById<Group>(R.id.group_nofile).visibility)
    }

    private fun install(pkg: String, meta: Bundle? = null, cert: String = "00") {
        // Installs a package whose application metadata is meta and whose only signature is built
        // from the hex string cert.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg; metaData = meta }
            signatures = arrayOf(Signature(cert))
        })
    }

    @Test
    fun sharePopupHandsTheFileToWeChatOrQQ() {
        val a = start()
        val file = File(app.cacheDir, "out.pdf").apply { writeText("%PDF") }
        val rv = history(a, FileHistory("out.pdf", "k9", file.path, 1, 4, Config.DOCUMENT_TYPE_PDF))
        // share reopens the popup from the row each time and returns its content view; mPopShare
        // is the popup the activity keeps.
        val share = { row(rv, 0).findViewById<View>(R.id.image_share).performClick(); a.mPopShare!!.contentView }
        // With neither app installed, each choice shows its not-installed toast and closes the
        // popup, cancel also closes it, and nothing starts.
        share().findViewById<View>(R.id.text_sharewechat).performClick()
        assertEquals(a.getString(R.string.noinstalledwechat), ShadowToast.getTextOfLatestToast())
        assertFalse(a.mPopShare!!.isShowing)
        share().findViewById<View>(R.id.text_shareqq).performClick()
        assertEquals(a.getString(R.string.noinstalledqq), ShadowToast.getTextOfLatestToast())
        share().findViewById<View>(R.id.text_sharecancel).performClick()
        assertFalse(a.mPopShare!!.isShowing)
        assertNull(shadowOf(a).nextStartedActivity)

        // The expected stream is the FileProvider uri of the file under Config.APP_AUTHORITIES.
        val uri = FileProvider.getUriForFile(a, Config.APP_AUTHORITIES, file)
        // Once the mobileqq package has an activity that filters SEND for any type, the QQ choice
        // sends a SEND intent to that package with the uri as EXTRA_STREAM.
        install("com.tencent.mobileqq")
        val qq = android.content.ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(qq)
        shadowOf(app.packageManager).addIntentFilterForActivity(qq, IntentFilter(Intent.ACTION_SEND, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        share().findViewById<View>(R.id.text_shareqq).performClick()
        val send = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.tencent.mobileqq", send.`package`)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // The package installed without the SDK's certificate or version metadata gets a plain
        // VIEW intent on the uri.
        install("com.tencent.mm")
        share().findViewById<View>(R.id.text_sharewechat).performClick()
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
        // WeChat's SDK sends only to a package that carries WeChat's signing certificate (kept in the SDK)
        val sdk = javaClass.classLoader!!.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!
        // Reading the class bytes as ISO-8859-1 maps each byte to one char, so the regex can scan
        // binary data for the long hex run.
        val cert = Regex("3082[0-9a-f]{1000,}").find(String(sdk.readBytes(), Charsets.ISO_8859_1))!!.value
        // Reinstalled with that certificate and an OPEN_SDK_VERSION value in its metadata, the
        // package is now reached through the SDK path.
        install("com.tencent.mm", Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00) }, cert)
        share().findViewById<View>(R.id.text_sharewechat).performClick()
        // The SDK path starts a component in that package, and its extras carry the uri.
        val wx = shadowOf(a).nextStartedActivity
        assertEquals("com.tencent.mm", wx.component!!.packageName)
        assertTrue(wx.extras.toString().contains(uri.toString()))
    }
}
