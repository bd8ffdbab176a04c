/*
 * Turns a set of picked images into one PDF through a remote service. The user picks images,
 * reorders them by dragging in a three-column grid and taps convert. The app then uploads the
 * files, asks for a conversion, polls its status every two seconds, downloads the PDF to the
 * external cache folder, records it in file history and offers a preview. The stages share state
 * through fields: nodeId comes from the upload reply and is read by polling and download, one
 * loading dialog shows progress for every stage, and every subscription is added to disposable,
 * which is cleared in onDestroy.
 */
package com.alrotix.pdfconverter.modules.importimage

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.tencent.mmkv.MMKV
import com.alrotix.pdfconverter.FileDataRepository
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.activity.BaseConvertActivity
import com.alrotix.pdfconverter.activity.PreviewActivity
import com.alrotix.pdfconverter.adapter.ImageItemAdapter
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.ConvertFileResponseWrapper
import com.alrotix.pdfconverter.bean.ConvertFilesData
import com.alrotix.pdfconverter.bean.StatusData
import com.alrotix.pdfconverter.bean.UpLoadFilesData
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.download.DownloadHelper
import com.alrotix.pdfconverter.download.FileDownloadCallback
import com.alrotix.pdfconverter.inter.OnItemChangeListener
import com.alrotix.pdfconverter.modules.login.LoginActivity
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.tools.Utils
import com.alrotix.pdfconverter.view.createLoadingDialog
import com.alrotix.pdfconverter.view.LoadingDialog
import com.alrotix.pdfconverter.view.toast.ToastUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ImportImageActivity : BaseConvertActivity() {

    /**
     * The adapter's datalist holds the picked image paths in grid order. Dragging reorders this
     * list in place, and upLoadfiles walks it in the same order, so the grid order is the order in
     * which parts are added to the upload.
     */
    lateinit var mImageItemAdapter: ImageItemAdapter
    /**
     * Created in the upload chain's onSubscribe, then updated by the status poll and the download.
     * It is null until the first upload starts.
     */
    var mDialoading: LoadingDialog? = null
    /**
     * Handle for the current status poll, so the poll's own onNext can stop the repeatWhen loop.
     */
    var mDisposeStatus: Disposable? = null
    /**
     * Matched in onActivityResult to recognise results from the image picker.
     */
    private val REQUEST_CODE_PICK_IMAGE_GENERAL = 101
    /**
     * Set from the upload reply's nid inside flatMap, then read by getTransStatus and
     * downLoadFile. It stays empty until an upload succeeds.
     */
    var nodeId = ""
    /**
     * Holds every request subscription so that clearing it in onDestroy disposes them all
     * together.
     */
    val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_image)

        initview()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
    }

    fun initview() {
        // The adapter starts empty, and images arrive only through addData in onActivityResult.
        mImageItemAdapter = ImageItemAdapter(ArrayList(), this)
        findViewById<RecyclerView>(R.id.file_recyclerview).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.file_recyclerview).adapter = mImageItemAdapter
        // The helper provides drag reordering only, because the swipe flags passed to
        // makeMovementFlags are 0.
        val helper: ItemTouchHelper = ItemTouchHelper(object :
            ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // The layout manager set above is a GridLayoutManager, so drags are allowed in all
                // four directions. The list branch applies only if the layout manager is changed.
                return if (recyclerView.layoutManager is GridLayoutManager) {
                    //网格布局
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                } else {
                    //列表布局
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // The dragged item is moved by swapping neighbours one step at a time. For
                // example, with fromPos 0 and toPos 2, the swaps are (0,1) then (1,2): the item
                // ends at index 2 and the two items it passed each move up one place.
                val fromPos = viewHolder.adapterPosition
                val toPos = target.adapterPosition
                if (fromPos < toPos) {
                    // 分别把中间所有的item的位置重新交换
                    for (i in fromPos until toPos) {
                        Collections.swap(mImageItemAdapter.datalist as List<Any>?, i, i + 1)
                    }
                } else {
                    for (i in fromPos downTo toPos + 1) {
                        Collections.swap(mImageItemAdapter.datalist as List<Any>?, i, i - 1)
                    }
                }
                // The data has already been reordered above, so this call only tells the
                // RecyclerView to animate the move.
                mImageItemAdapter.notifyItemMoved(fromPos, toPos)
                // Returning true tells the helper that the move was applied, so the drag can
                // continue from the new position.
                return true
            }

            // Left empty because swiping is disabled and this is never called.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
                // Once the item is dropped, every row is notified with the "refresh" payload, one
                // time for the whole drag rather than once per step.
                mImageItemAdapter.notifyItemRangeChanged(0, mImageItemAdapter.datalist.size, "refresh")
            }

        })
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.file_recyclerview))
        // The adapter reports an item count here. A positive count relabels the convert button. A
        // count of zero hides the button and the drag tip and shows the add group again, which
        // restores the empty screen.
        mImageItemAdapter.setOnItemChangeListener(object : OnItemChangeListener {
            override fun onChange(size: Int) {
                if (size > 0) {
                    // The count is put into the starttran string. For example, a size of 4 gives a
                    // label that contains 4.
                    var tips = String.format(getString(R.string.starttran), size)

                    findViewById<MaterialButton>(R.id.btn_trans).text = tips
                } else {
                    findViewById<MaterialButton>(R.id.btn_trans).visibility = View.GONE
                    findViewById<TextView>(R.id.text_tipsdrag).visibility = View.GONE
                    findViewById<Group>(R.id.group_add).visibility = View.VISIBLE
                }
            }

        })
    }

    fun back(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed pick from this screen's picker is handled. A cancelled pick leaves the
        // grid as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE_GENERAL) {
            val images = Matisse.obtainPathResult(data) as ArrayList<String>
            if (images.size > 0) {
                findViewById<Group>(R.id.group_add).visibility = View.INVISIBLE
                findViewById<MaterialButton>(R.id.btn_trans).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_tipsdrag).visibility = View.VISIBLE
                // The label is computed before addData, so it adds the new paths to the ones
                // already shown. For example, 2 existing images plus 3 new ones give 5.
                val tips = String.format(getString(R.string.starttran), images.size+mImageItemAdapter.datalist.size)
                findViewById<MaterialButton>(R.id.btn_trans).text = tips
                mImageItemAdapter.addData(images)
            }
        }
    }

    //选择图片
    fun addimage(view: View) {
        // Opens the picker for images only, with up to 9 per pick. Each pick is appended to the
        // grid, so the total can grow past 9. The selection listeners are empty, and results
        // arrive only through onActivityResult with REQUEST_CODE_PICK_IMAGE_GENERAL.
        Matisse.from(this)
            .choose(MimeType.ofImage(),
                false)
            .theme(R.style.MyMatisseStyle)//主题
            .showSingleMediaType(true)
            .countable(true)//true:选中后显示数字;false:选中后显示对号
            .capture(false) //是否提供拍照功能
            .maxSelectable(9)//最大选择数量为9
            .addFilter(GifSizeFilter(320, 320, 5 * 1024 * 1024))
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size)) //图片显示表格的大小
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//图像选择和预览活动所需的方向
            .thumbnailScale(0.85f)//缩放比例
            .imageEngine(Glide4Engine()) //图片加载引擎
            .setOnSelectedListener { uriList, pathList ->

            }
            .originalEnable(true)
            .maxOriginalSize(10)
            .autoHideToolbarOnSingleTap(true)
            .setOnCheckedListener { _ ->

            }
            .forResult(REQUEST_CODE_PICK_IMAGE_GENERAL)
    }

    /**
     * Click handler for the convert button. It simply starts the upload chain.
     */
    fun transform(view: View) {
        upLoadfiles()
    }

    fun upLoadfiles() {
        // When the user is not logged in, the login screen opens and nothing is uploaded, so the
        // user must tap convert again afterwards.
        if (!Constants.isLogin) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // The same JWT is sent with the upload, the conversion request and the status polling.
        var jwt = MMKV.defaultMMKV().decodeString(Config.JWT)
        val images = ArrayList<MultipartBody.Part>()
        for (i in 0..mImageItemAdapter.datalist.size - 1) {
            val it = mImageItemAdapter.datalist.get(i);
            val file = File(it)
            if (file.exists()) {
                val imageBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                images.add(
                    MultipartBody.Part.createFormData(
                        "file",
                        file.name,
                        imageBody
                    )
                )
            }
        }
        // The upload runs on the io scheduler, doOnNext updates the dialog on the main thread, and
        // flatMap switches back to io to issue the conversion request using the upload reply.
        ApiClient.instance
            .getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
            .uploadfiles(jwt, images)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // A failed upload with code 201, 202 or 203 goes to showNoVipDialog with the
                // server message. Any other code shows a toast. The dialog is dismissed in both
                // cases, and flatMap then ends the stream without an item.
                if (Config.STATE_FAIL == it.status) {
                    if (it.data.code == 201 || it.data.code == 202 || it.data.code == 203) {
                        showNoVipDialog(it.data.message)
                    } else {
                        ToastUtils.show(it.data.message)
                    }
                    mDialoading?.dismiss()
                } else {
                    // A successful upload resets the dialog text to conversion at 0% before the
                    // conversion request is sent.
                    mDialoading?.setMsg("正在转换0%")
                }
            }
            .observeOn(Schedulers.io())
            .flatMap(object :
                Function<ConvertFileResponseWrapper<UpLoadFilesData>,
                        ObservableSource<ConvertFileResponseWrapper<ConvertFilesData>>> {
                @Throws(Exception::class)
                override fun apply(t: ConvertFileResponseWrapper<UpLoadFilesData>): ObservableSource<ConvertFileResponseWrapper<ConvertFilesData>> {
                    // The file ids and names from the upload reply, plus its nid, are sent to
                    // convertimage. nid is saved in nodeId for the later status and download
                    // calls.
                    return if (Config.STATE_SUCCESS.equals(t.status)) {
                        val map = HashMap<String, Any>()
                        map.put("name", t.data.names)
                        map.put("fileId", t.data.fileIds)
                        map.put("nodeId", t.data.nid)
                        nodeId = t.data.nid
                        ApiClient.instance
                            .getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
                            .convertimage(jwt, t.data.fileIds.toMutableList(), t.data.names.toMutableList(), nodeId
                            )
                    } else {
                        // This observable completes without emitting anything, so onNext is never
                        // called. The failure has already been reported in doOnNext.
                        Observable.create { it.onComplete() }

                    }

                }
            }).subscribe(object : Observer<ConvertFileResponseWrapper<ConvertFilesData>> {
                // This runs when subscribe is called, before the upload goes out, so the loading
                // dialog is showing for the whole chain.
                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                    mDialoading = createLoadingDialog(this@ImportImageActivity, "正在上传文件...")
                    mDialoading?.show()
                }

                // Only the first task id is polled. It arrives as a Number and is converted to
                // Int.
                override fun onNext(convertFileData: ConvertFileResponseWrapper<ConvertFilesData>) {
                    if (Config.STATE_SUCCESS.equals(convertFileData.status)) {
                        //轮询状态
                        getTransStatus(
                            (convertFileData.data.taskIds.get(0) as Number).toInt(),
                            jwt
                        )
                    } else {
                        mDialoading?.dismiss()
                        ToastUtils.show(convertFileData.data.message)
                    }
                }

                // Errors from either the upload or the conversion request end up here and close
                // the dialog.
                override fun onError(e: Throwable) {
                    ToastUtils.show("errortran:" + e.message)
                    mDialoading?.dismiss()
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Polls the conversion status for one task, using the nodeId saved from the upload.
     */
    fun getTransStatus(
        taskid: Int,
        jwt: String,
    ) {
        // The nodeId and taskId are sent as the request body together with the "pdf/getStatus"
        // path.
        val map = HashMap<String, Any>()
        map.put("nodeId", nodeId)
        map.put("taskId", taskid)
        ApiClient.instance
            .getRetrofit(Api::class.java, Config.PDFCONVERT_URL)
            .getstatus(
                jwt,
                "pdf/getStatus",
                map
            )
            .repeatWhen {
                // The status request is sent again 2 seconds after each one completes. Polling
                // only stops when mDisposeStatus is disposed, the screen is destroyed or an error
                // ends the stream.
                it.delay(2, TimeUnit.SECONDS)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ConvertFileResponseWrapper<StatusData>> {
                // The handle is kept so that onNext can end the repeating poll by itself.
                override fun onSubscribe(d: Disposable) {
                    mDisposeStatus = d
                    disposable.add(d)
                }

                // Each poll has three outcomes. A finished task stops polling and starts the
                // download. A started task shows its position as a percentage; for example,
                // position 40 gives "正在转换40%". Any other result, including a status value that is
                // neither of these, stops polling and shows the message.
                override fun onNext(t: ConvertFileResponseWrapper<StatusData>) {
                    if (Config.STATE_SUCCESS.equals(t.status) && Config.TRANS_STATE_SUCCESS.equals(
                            t.data.status
                        )
                    ) {
                        // Polling is disposed before the download starts, so no more status
                        // requests are sent while the file downloads.
                        mDisposeStatus?.dispose()
                        //下载
                        mDialoading?.setMsg("正在下载0%")
                        downLoadFile(taskid)
                    } else if (Config.STATE_SUCCESS.equals(t.status) && Config.TRANS_STATE_STARTED.equals(
                            t.data.status
                        )
                    ) {
                        //正在转换
                        mDialoading?.setMsg("正在转换" + t.data.position + "%")
                    } else {
                        mDisposeStatus?.dispose()
                        mDialoading?.dismiss()
                        ToastUtils.show("转换过程出现:" + t.data.message)
                    }
                }

                // An error ends polling for good, because repeatWhen resubscribes only after a
                // normal completion.
                override fun onError(e: Throwable) {
                    ToastUtils.show("error:" + e.message)
                    mDialoading?.dismiss()
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Saves the PDF in the external cache folder under "pdf" + current milliseconds + ".pdf". The
     * JWT is read from MMKV again here instead of being passed in.
     */
    fun downLoadFile(
        taskid: Int
    ) {
        val filename = "pdf" + System.currentTimeMillis() + ".pdf"
        val jwt = MMKV.defaultMMKV().decodeString(Config.JWT)
        DownloadHelper.getInstance()
            .downloadFile(
                "pdf/download",
                jwt,
                taskid,
                nodeId,
                this.getExternalCacheDir()?.absolutePath,
                filename, object : FileDownloadCallback<File> {
                    // Both the success and the failure callbacks close the dialog that was opened
                    // at upload time.
                    override fun onDownLoadSuccess(t: File) {
                        mDialoading?.dismiss()
                        showDownLoadSuccess(t.absolutePath, filename)
                    }

                    override fun onDownLoadFail(e: Throwable?) {
                        mDialoading?.dismiss()
                        ToastUtils.show("下载失败," + (e?.message))
                    }

                    // progress is shown directly as a percentage, and total is not used.
                    override fun onProgress(progress: Int, total: Int) {
                        mDialoading?.setMsg("正在下载" + progress + "%")
                    }
                }
            )
    }

    /**
     * Records the downloaded PDF in file history, then asks the user whether to view it.
     */
    fun showDownLoadSuccess(path: String, filename: String) {
        val file = File(path)
        val time = System.currentTimeMillis();
        // The history id is the md5 of the file name joined with the current time. It is
        // force-unwrapped, so a null result throws.
        val md5 = Utils.md5(
            file.name + time,
            "utf-8",
            16
        )
        val item =
            FileHistory(
                file.name,
                md5!!,
                path,
                time, file.length(), Config.DOCUMENT_TYPE_PDF
            )
        // The insert is fire-and-forget: it runs on io, its result is ignored, and it is tracked
        // in disposable so that onDestroy can cancel it.
        FileDataRepository.getInstance().insertFile(item)?.let {
            disposable.add(
                it.subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {}
            )
        }
        // The dialog cannot be dismissed without a choice. "查看" opens PreviewActivity with the
        // path, a PDF source type, a dsttype of -1 and the file name, then closes this screen.
        // "分享" only shows a toast.
        TipsDialog.Builder(this)
            .setTitle("转换成功")
            .setMsg("文件转换成功")
            .setOkText("查看")
            .setCancelText("分享")
            .setCancel(false)
            .setOkListener { dialog, which ->
                val intent = Intent(this, PreviewActivity::class.java)
                intent.putExtra("path", path)
                intent.putExtra(
                    "srctype",
                    Config.DOCUMENT_TYPE_PDF
                )
                intent.putExtra("dsttype", -1)
                intent.putExtra("filename", filename)
                startActivity(intent)
                finish()
            }
            .setCancelListener { dialog, which -> ToastUtils.show("分享") }.build().show()
    }


}
