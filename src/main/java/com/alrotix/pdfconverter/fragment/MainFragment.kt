/*
 * Shows two three-column grids of conversion choices, one for converting from PDF and one for
 * converting to PDF, and sends a tapped item to the matching screen. onViewCreated fills both
 * lists and binds each one to its own adapter and click listener, so the tapped position alone
 * picks the conversion in that listener's when block. The from-PDF path first checks the storage
 * permission group and asks for it if it is missing. It goes on to jumpToPdf only when the whole
 * group is granted; a permanent denial opens a dialog that leads to the permission settings. Both
 * paths start ChooseDocActivity with title, srctype and dsttype extras, except image-to-PDF, which
 * opens ImportImageActivity.
 */
package com.alrotix.pdfconverter.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.adapter.MainFunctionAdapter
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.FunBean
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.inter.OnItemClickListener
import com.alrotix.pdfconverter.modules.choosedoc.ChooseDocActivity
import com.alrotix.pdfconverter.modules.importimage.ImportImageActivity

/**
 * 主Fragment
 */
class MainFragment : Fragment() {


    /**
     * Entries for converting from PDF. Their order must match the positions handled in jumpToPdf,
     * so reordering one list means reordering the other.
     */
    private val mFunListPDFto = ArrayList<FunBean>()
    /**
     * Entries for converting to PDF. Their order must match the positions handled in
     * ontoPDFItemClickListener.
     */
    private val mFunListtoPDF = ArrayList<FunBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lists belong to the fragment instance, which can outlive its view. onViewCreated
        // then runs again for a new view, and without clearing, each grid would show 12 items
        // instead of 6.
        mFunListPDFto.clear()
        mFunListtoPDF.clear()

        mFunListPDFto.add(FunBean(R.drawable.toword, "PDF转Word"))
        mFunListPDFto.add(FunBean(R.drawable.toexcel, "PDF转Excel"))
        mFunListPDFto.add(FunBean(R.drawable.toppt, "PDF转PPT"))
        mFunListPDFto.add(FunBean(R.drawable.totxt, "PDF转TXT"))
        mFunListPDFto.add(FunBean(R.drawable.tohtml, "PDF转网页"))
        mFunListPDFto.add(FunBean(R.drawable.toimage, "PDF转图片"))
        // With three columns, the six entries fill two rows.
        val manager = GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.recycle_pdfto).layoutManager = manager
        val adapter = MainFunctionAdapter(mFunListPDFto)
        adapter.setOnItemClickListener(onPDFtoItemClickListener)
        requireView().findViewById<RecyclerView>(R.id.recycle_pdfto).adapter = adapter

        mFunListtoPDF.add(FunBean(R.drawable.imagetopdf, "图片转PDF"))
        mFunListtoPDF.add(FunBean(R.drawable.wordtopdf, "Word转PDF"))
        mFunListtoPDF.add(FunBean(R.drawable.exceltopdf, "Excel转PDF"))
        mFunListtoPDF.add(FunBean(R.drawable.txttopdf, "TXT转PDF"))
        mFunListtoPDF.add(FunBean(R.drawable.htmltopdf, "网页转PDF"))
        mFunListtoPDF.add(FunBean(R.drawable.ppttopdf, "PPT转PDF"))
        val manager2 = GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.recycle_topdf).layoutManager = manager2
        val adapter2 = MainFunctionAdapter(mFunListtoPDF)
        adapter2.setOnItemClickListener(ontoPDFItemClickListener)
        requireView().findViewById<RecyclerView>(R.id.recycle_topdf).adapter = adapter2

    }

    /**
     * This is a property set up when the fragment is built, but requireContext runs only on a
     * click, when the fragment is attached.
     */
    val onPDFtoItemClickListener = object : OnItemClickListener {
        override fun onClick(pos: Int) {
            if (!XXPermissions.isGranted(requireContext(), Permission.Group.STORAGE)) {
                XXPermissions.with(requireContext()).permission(Permission.Group.STORAGE)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                            // With a partial grant (all is false), nothing happens and no screen
                            // opens.
                            if (all) {
                                jumpToPdf(pos)
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                            // After an ordinary denial without never, nothing is shown, and a
                            // later tap asks for the permission again.
                            if (never) {
                                showAuthTips(
                                    "转换文件功能需要获取读写手机存储权限，请授予相应权限！",
                                    permissions
                                )
                            }
                        }

                    })
            } else {
                jumpToPdf(pos)
            }
        }
    }

    val ontoPDFItemClickListener = object : OnItemClickListener {
        override fun onClick(pos: Int) {
            // The intent is built before the when, so cases 1 to 5 only add extras. Case 0 opens a
            // different activity and returns early. A position outside 0 to 5 would still start
            // ChooseDocActivity with only dsttype set.
            val intent = Intent(requireContext(), ChooseDocActivity::class.java)
            when (pos) {
                0 -> {//图片转PDF
                    val intent2 = Intent(requireContext(), ImportImageActivity::class.java)
                    startActivity(intent2)
                    return
                }
                1 -> {//Word转PDF
                    intent.putExtra("title", "Word转PDF")
                    intent.putExtra("srctype", Config.DOCUMENT_TYPE_Word)
                }
                2 -> {//Excel转PDF
                    intent.putExtra("title", "Excel转PDF")
                    intent.putExtra("srctype", Config.DOCUMENT_TYPE_Excel)
                }
                3 -> {//TXT转PDF
                    intent.putExtra("title", "TXT转PDF")
                    intent.putExtra("srctype", Config.DOCUMENT_TYPE_TXT)
                }
                4 -> {//网页转PDF
                    intent.putExtra("title", "网页转PDF")
                    intent.putExtra("srctype", Config.DOCUMENT_TYPE_HTML)
                }
                5 -> {//PPT转PDF
                    intent.putExtra("title", "PPT转PDF")
                    intent.putExtra("srctype", Config.DOCUMENT_TYPE_PPT)
                }
            }
            // Every case that reaches this line gets PDF as the destination type.
            intent.putExtra("dsttype", Config.DOCUMENT_TYPE_PDF)
            requireContext().startActivity(intent)
        }
    }

    /**
     * Called only after a permanent denial. Its OK button opens the permission settings page for
     * the denied permissions through XXPermissions, with 200 as the request code, because the
     * system will no longer show the request prompt itself.
     */
    fun showAuthTips(tips: String, permissions: MutableList<String>?) {
        TipsDialog.Builder(requireContext())
            .setTitle(getString(R.string.authrequire))
            .setMsg(tips)
            .setOkText(getString(R.string.auth))
            .setCancelText(getString(R.string.cancel))
            .setCloseButtonGone()
            .setCancel(false)
            .setOkListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    XXPermissions.startPermissionActivity(requireContext(), permissions, 200)
                }
            })
            .build()
            .show()
    }

    /**
     * Reached only once the whole storage group is granted, either directly or after the request
     * succeeds. Each position maps to the entry at the same index in mFunListPDFto, e.g. position
     * 5 sets dsttype to DOCUMENT_TYPE_IMAGE.
     */
    fun jumpToPdf(pos: Int) {
        val intent = Intent(requireContext(), ChooseDocActivity::class.java)
        when (pos) {
            0 -> {//PDF转Word
                intent.putExtra("title", "PDF转WORD")
                intent.putExtra("dsttype", Config.DOCUMENT_TYPE_Word)
            }
            1 -> {//PDF转Excel
                intent.putExtra("title", "PDF转Excel")
                intent.putExtra("dsttype", Config.DOCUMENT_TYPE_Excel)
            }
            2 -> {//PDF转PPT
                intent.putExtra("title", "PDF转PPT")
                intent.putExtra("dsttype", Config.DOCUMENT_TYPE_PPT)
            }
            3 -> {//PDF转TXT
                intent.putExtra("title", "PDF转TXT")
                intent.putExtra("dsttype", Config.DOCUMENT_TYPE_TXT)
            }
            4 -> {//PDF转网页
                intent.putExtra("title", "PDF转网页")
                intent.putExtra("dsttype", Config.DOCUMENT_TYPE_HTML)
            }
            5 -> {//PDF转图片
                intent.putExtra("title", "PDF转图片")
                intent.putExtra("dsttype", Config.DOCUMENT_TYPE_IMAGE)
            }
        }
        // Every from-PDF conversion gets PDF as the source type, the mirror of the dsttype set in
        // ontoPDFItemClickListener.
        intent.putExtra("srctype", Config.DOCUMENT_TYPE_PDF)
        requireContext().startActivity(intent)
    }

    /**
     * newInstance creates the fragment with no arguments, because the lists are filled in
     * onViewCreated and need nothing passed in.
     */
    companion object {
        @JvmStatic
        fun newInstance() = MainFragment().apply {}
    }
}
