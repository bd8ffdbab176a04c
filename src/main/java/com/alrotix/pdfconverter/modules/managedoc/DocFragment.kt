/*
 * Shows the conversion history records from FileDataRepository in a RecyclerView, filtered by
 * document type through a TabLayout, and lets the user preview, share, rename or delete each
 * record. onViewCreated builds the adapter and its four row listeners, then subscribes to all
 * records; each tab selection goes through searchFile, which drops the running list query held in
 * the shared CompositeDisposable and subscribes to the matching one. Each emission is handed to
 * the adapter on the main thread and followed by setView, which shows or hides the empty-state
 * group based on the adapter's list size. Rename and delete write through the repository's
 * Completables on the io scheduler.
 */
package com.alrotix.pdfconverter.modules.managedoc

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.alrotix.pdfconverter.FileDataRepository
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.activity.MainActivity
import com.alrotix.pdfconverter.activity.PreviewActivity
import com.alrotix.pdfconverter.adapter.HistoryFileAdapter
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.dialog.RenameDialog
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.inter.OnDialogClickListener
import com.alrotix.pdfconverter.inter.OnItemClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 * Use the [DocFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DocFragment : Fragment() {

    /**
     * Created in onViewCreated; every row listener and query callback reads records from it by
     * position, so a position refers to whatever list the last query emission gave it.
     */
    var mHistoryFileAdapter: HistoryFileAdapter? = null
    /**
     * Holds the active list query; searchFile clears it before subscribing again, so at most one
     * list subscription is kept here at a time.
     */
    private val disposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_doc, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops whatever list query is still subscribed when the fragment is destroyed.
        disposable.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fileviewmodel by viewModels<FileViewModel>()

        // The list and its divider are set up before any query subscribes, so the first emission
        // already has an adapter to fill.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_doc)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Starts empty; the repository subscription further down fills it.
        mHistoryFileAdapter = HistoryFileAdapter(arrayListOf())
        recyclerView.adapter = mHistoryFileAdapter

        val mDividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_doc).addItemDecoration(
            mDividerItemDecoration
        )

        //删除点击事件
        mHistoryFileAdapter!!.setOnDeleteClickListener(object : OnItemClickListener {
            override fun onClick(pos: Int) {
                // Only asks for confirmation; the record is deleted from the dialog's OK listener.
                showDeleteTips(pos)
            }
        })

        //分享
        mHistoryFileAdapter!!.setOnShareClickListener(object : OnItemClickListener {
            override fun onClick(pos: Int) {
                val mainActivity = activity as MainActivity
                // The path reaches MainActivity.share only when the row and its filepath are
                // non-null; otherwise the tap does nothing.
                mHistoryFileAdapter?.getFileList()?.get(pos)?.filepath?.let { mainActivity.share(it) }
            }
        })

        //重命名
        mHistoryFileAdapter!!.setOnRenameClickListener(object : OnItemClickListener {
            override fun onClick(pos: Int) {
                showRenameDia(pos)
            }
        })

        //预览
        mHistoryFileAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(pos: Int) {
                val intent = Intent(requireContext(), PreviewActivity::class.java)
                // The preview screen receives the path, a type guessed from the file extension,
                // dsttype -1 and the display name; a null filepath throws at the !! passed to
                // getSrcType.
                val filepath = mHistoryFileAdapter?.getFileList()?.get(pos)?.filepath
                intent.putExtra("path", filepath)
                intent.putExtra(
                    "srctype",
                    getSrcType(filepath!!)
                )//获取路径的srctype数据类型，方便预览
                intent.putExtra("dsttype", -1)
                val filename = mHistoryFileAdapter?.getFileList()?.get(pos)?.filename
                intent.putExtra("filename", filename)
                requireContext().startActivity(intent)
            }

        })


        // First load, before any tab event: the unfiltered list, read on the io scheduler and
        // delivered on the main thread so the adapter and views are only touched there.
        FileDataRepository.getInstance().getAll()?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                // Room re-emits after every change to the table, so an empty result must clear the
                // list too; setView then shows the empty-state group.
                mHistoryFileAdapter?.addData(it as java.util.ArrayList<FileHistory>)
                setView()
            }?.let { disposable.add(it) }


        view.findViewById<TabLayout>(R.id.tab_doc).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // Tab position 0 maps to -1, which searchFile treats as "all records". Any position
            // past 6 also stays at -1.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                var type: Int = -1
                when (position) {
                    0->{type=-1}
                    1->{type=Config.DOCUMENT_TYPE_PDF}
                    2->{type=Config.DOCUMENT_TYPE_PPT}
                    3->{type=Config.DOCUMENT_TYPE_TXT}
                    4->{type=Config.DOCUMENT_TYPE_Word}
                    5->{type=Config.DOCUMENT_TYPE_Excel}
                    6->{type=Config.DOCUMENT_TYPE_HTML}
                }

                // For example, selecting position 3 queries only Config.DOCUMENT_TYPE_TXT records,
                // and position 0 goes back to the full list.
                searchFile(type)
            }

        })
    }


    /**
     * Swaps the list source: type -1 subscribes to getAll, any other value to getTypeData(type);
     * both branches feed the adapter and then call setView the same way.
     */
    fun searchFile(type: Int) {
        // 先停掉上一个标签的查询，否则它在数据变化后仍会刷新列表
        disposable.clear()
        if (type != -1) {
            FileDataRepository.getInstance().getTypeData(type)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    mHistoryFileAdapter?.addData(it as java.util.ArrayList<FileHistory>)
                    setView()
                }?.let { disposable.add(it) }
        } else {
            FileDataRepository.getInstance().getAll()?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    mHistoryFileAdapter?.addData(it as java.util.ArrayList<FileHistory>)
                    setView()
                }?.let { disposable.add(it) }
        }
    }

    fun setView() {
        // A null adapter or list throws NullPointerException instead of counting as empty; with 3
        // rows the empty-state group is hidden, with 0 it is shown.
        if ((mHistoryFileAdapter?.getFileList()?.size ?: throw java.lang.NullPointerException()) > 0)
            requireView().findViewById<Group>(R.id.group_nofile).visibility = View.GONE
        else
            requireView().findViewById<Group>(R.id.group_nofile).visibility = View.VISIBLE
    }


    /**
     * 重命名提示框
     */
    fun showRenameDia(position: Int) {
        // The dialog is prefilled with the row's current filename.
        RenameDialog.Builder(requireContext())
            .setTitle("重命名")
            .setOldname(mHistoryFileAdapter?.getFileList()?.get(position)?.filename)
            .setOkText("确定")
            .setCancelText("取消")
            .setCancel(false)
            .setOkListener(object : OnDialogClickListener {
                override fun onClick(str: String) {
                    // The in-memory row is renamed and redrawn with the "refreshname" payload
                    // before the database write, so the new name shows while updateFile is still
                    // running.
                    mHistoryFileAdapter?.getFileList()?.get(position)?.filename = str
                    mHistoryFileAdapter?.notifyItemChanged(position, "refreshname")
                    // Persisting needs the row's filekey; a row without one is renamed on screen
                    // only.
                    mHistoryFileAdapter?.getFileList()?.get(position)?.filekey?.let { filekey ->
                        FileDataRepository.getInstance()
                            .updateFile(filekey, str)
                            ?.let { completable ->
                                completable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe (Action{
                                        // Redraws the same position once the write has completed.
                                        mHistoryFileAdapter?.notifyItemChanged(position, "refreshname")
                                    })
                                // Runs right after subscribing, not after the write finishes.
                                setView()
                            }
                    }
                }
            })
            .build()
            .show()
    }


    /**
     * Asks for confirmation and, on OK, deletes the record by its filekey through the repository;
     * the adapter's list is not changed in this method.
     */
    fun showDeleteTips(position: Int) {
        TipsDialog.Builder(requireContext())
            .setTitle("温馨提示")
            .setMsg("是否要删除文件？")
            .setOkText("删除")
            .setCancelText("取消")
            .setCancel(false)
            .setCloseButtonGone()
            .setOkListener(
                DialogInterface.OnClickListener { dialog, which ->
                    mHistoryFileAdapter?.getFileList()?.get(position)?.filekey?.let { filekey ->
                        FileDataRepository.getInstance()
                            .deleteFile(filekey)
                            ?.let { completable ->
                                completable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe  (Action{
                                        // 行由当前标签的查询在数据变化后移除，这里再删会多删一行
                                    })
                                // Runs right after subscribing while the delete is still pending
                                // on the io scheduler, so it reads the row count from before the
                                // deletion.
                                setView()
                            }
                    }
                }
            )
            .setCancelListener(
                DialogInterface.OnClickListener { dialog, which ->
                }
            )
            .build()
            .show()
    }

    /**
     * Guesses the document type from the file name's last extension, defaulting to
     * Config.DOCUMENT_TYPE_PDF when there is no dot or no known extension.
     */
    private fun getSrcType(path: String): Int {
        var srctype: Int = Config.DOCUMENT_TYPE_PDF
        val name: String = File(path).name
        val point: Int = name.lastIndexOf(".")
        if (point < 0) return srctype
        // ext keeps the leading dot and is lowercased, e.g. "Report.DOCX" gives ".docx".
        var ext: String = name.substring(point, name.length)
        ext = ext.lowercase(Locale.ROOT)
        if (TextUtils.isEmpty(ext)) return srctype


        // Substring checks run in this order: ".docx" matches "doc" and becomes Word, "page.html"
        // matches "htm" and becomes HTML, ".xlsx" reaches "xls" and becomes Excel; a name ending
        // in "file." gives "." and stays PDF.
        if (ext.contains("doc")) {
            srctype = Config.DOCUMENT_TYPE_Word
        } else if (ext.contains("pdf")) {
            srctype = Config.DOCUMENT_TYPE_PDF
        } else if (ext.contains("txt")) {
            srctype = Config.DOCUMENT_TYPE_TXT
        } else if (ext.contains("ppt")) {
            srctype = Config.DOCUMENT_TYPE_PPT
        } else if (ext.contains("xls")) {
            srctype = Config.DOCUMENT_TYPE_Excel
        } else if (ext.contains("htm")) {
            srctype = Config.DOCUMENT_TYPE_HTML
        }
        return srctype
    }

    /**
     * newInstance takes no arguments and sets no Bundle, so every instance starts the same way.
     */
    companion object {
        /**
         * Creates a new instance of fragment DocFragment.
         */
        @JvmStatic
        fun newInstance() = DocFragment()
    }
}
