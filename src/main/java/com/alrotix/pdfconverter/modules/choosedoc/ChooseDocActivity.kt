/*
 * Lists documents of one source type for the user to pick, and opens the picked one in
 * PreviewActivity along with the source and target types. On creation it builds the empty list,
 * reads the types from the intent and asks for storage permission. Once all of that permission is
 * granted, it has ChoosedocPresenterImpl scan the device, and the results come back through
 * onScanfileresult. Files picked with the system chooser join the same list through
 * onActivityResult. onDestroy detaches the view from the presenter so that later scan results are
 * dropped.
 */
package com.alrotix.pdfconverter.modules.choosedoc

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.activity.PreviewActivity
import com.alrotix.pdfconverter.adapter.FileAdapter
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.FileInfoBean
import com.alrotix.pdfconverter.inter.OnItemClickListener
import com.alrotix.pdfconverter.modules.choosedoc.inter.ChoosedocPresenter
import com.alrotix.pdfconverter.modules.choosedoc.inter.ChoosedocView

import java.io.File

class ChooseDocActivity : BaseActivity(), ChoosedocView {
    lateinit var mFileAdapter: FileAdapter
    var mSrcType: Int = 0
    var mDstType: Int = 0
    lateinit var choosedocPresenter: ChoosedocPresenter
    /**
     * pos indexes the adapter's current data. The path and filename come from that row, and both
     * types are passed on unchanged.
     */
    val onItemClickListener = object : OnItemClickListener{
        override fun onClick(pos: Int) {
            val intent = Intent(this@ChooseDocActivity, PreviewActivity::class.java)
            intent.putExtra("path", mFileAdapter.getData()[pos].path)
            intent.putExtra("dsttype", mDstType)
            intent.putExtra("srctype", mSrcType)
            intent.putExtra("filename", mFileAdapter.getData()[pos].filename)
            startActivity(intent)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import)
        // initview must run before initdata, because it creates mFileAdapter, which
        // onScanfileresult uses when results arrive.
        initview()
        initdata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's view reference and cancels its scan, so a result that arrives
        // after destruction does not touch this activity.
        choosedocPresenter.unAttachView()
    }

    fun initdata() {
        // Without extras, the activity converts from PDF to Word.
        mSrcType = intent.getIntExtra("srctype", Config.DOCUMENT_TYPE_PDF)
        mDstType = intent.getIntExtra("dsttype", Config.DOCUMENT_TYPE_Word)

        // Created before the permission request so that onDestroy can detach it even when
        // permission is denied and no scan runs.
        choosedocPresenter = ChoosedocPresenterImpl(this)
        XXPermissions.with(this)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    // The scan runs only when the whole storage group is granted. Otherwise the
                    // list stays empty until a file is added by hand.
                    if (all) {
                        choosedocPresenter.scan(mSrcType, this@ChooseDocActivity)
                    }
                }
            })
    }

    fun initview() {
        findViewById<TextView>(R.id.texttitle).text = intent.getStringExtra("title")

        val recycler_array: ArrayList<FileInfoBean> = arrayListOf()

        findViewById<RecyclerView>(R.id.file_recyclerview).layoutManager = LinearLayoutManager(this)
        mFileAdapter = FileAdapter(recycler_array)
        findViewById<RecyclerView>(R.id.file_recyclerview).adapter = mFileAdapter
        findViewById<RecyclerView>(R.id.file_recyclerview).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        mFileAdapter.setOnItemClickListener(onItemClickListener)

    }

    fun back(view: View) {
        finish()
    }

    //从系统文件选择器添加一个mSrcType类型的文件
    fun addfile(view: View) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        // mSrcType selects the row of MIME_TYPES, so a value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException here.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES[mSrcType])
        startActivityForResult(intent, REQUEST_CODE_ADD_FILE)
    }

    /**
     * The picked file joins the list like a scanned one. A content uri without a file path is
     * copied into the cache dir under its display name first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_CODE_ADD_FILE || resultCode != Activity.RESULT_OK || uri == null) return
        // For a file uri, its path is the file itself. Any other scheme replaces this value below.
        var file = File(uri.path ?: "")
        if (uri.scheme != ContentResolver.SCHEME_FILE) {
            // Fallback name for when the provider reports no display name.
            var name = uri.lastPathSegment ?: "file"
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) name = it.getString(0)
            }
            file = File(cacheDir, name)
            // Copying gives the list entry a real path. A cached file with the same name is
            // overwritten.
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        // Built the same way as a scanned entry: the name without its extension is the title, and
        // the copy's own modification time and length are used.
        onScanfileresult(arrayListOf(FileInfoBean(file.path, file.nameWithoutExtension, file.lastModified(), file.length(), mSrcType)))
    }

    companion object {
        const val REQUEST_CODE_ADD_FILE = 100
        //与ChoosedocModuleImpl的查询条件对应的文件类型，按DOCUMENT_TYPE_*取
        val MIME_TYPES = arrayOf(
            arrayOf("application/pdf"),
            arrayOf("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            arrayOf("application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            arrayOf("text/plain"),
            arrayOf("text/html"),
            arrayOf("application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation")
        )
    }

    override fun onScanfileresult(addfileList: ArrayList<FileInfoBean>) {
        mFileAdapter.addFile(addfileList)
        // Visibility follows the adapter's total count after adding, so an empty result hides the
        // no-file hint if earlier files are still listed.
        if (mFileAdapter.getFilecount() > 0) {
            findViewById<TextView>(R.id.textnofile).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.textnofile).visibility = View.VISIBLE
        }
    }
}
