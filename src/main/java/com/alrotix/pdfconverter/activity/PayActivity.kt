/*
 * Shows a membership purchase screen where onCreate turns the first entry of Config.FEE_CONFIG
 * into four plan rows (month, year, three years, single use) in PayItemAdapter and fills the
 * total-price header, while PayTypeAdapter offers Alipay or WeChat. Clicks on the two lists store
 * the chosen row in mPayItem and the chosen method in mPayType, which pay() reads to call payali()
 * or paywechat(). Each of those builds the same parameter set, signs it with MD5, requests an
 * order from Config.VIP_URL through Retrofit and RxJava, and hands the returned order to the
 * payment SDK. The Alipay result comes back through mHandlerali on the main thread, while the
 * WeChat result arrives as an EventBus MessageEvent, received only while the activity is
 * registered between onCreate and onDestroy.
 */
package com.alrotix.pdfconverter.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.AliPayBean
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.MessageEvent
import com.alrotix.pdfconverter.bean.PayResult
import com.alrotix.pdfconverter.bean.WeChatBean
import com.alrotix.pdfconverter.inter.OnItemClickListener
import com.alrotix.pdfconverter.network.Api
import com.alrotix.pdfconverter.network.ApiClient
import com.alrotix.pdfconverter.tools.Utils
import com.alrotix.pdfconverter.view.LoadingDialog
import com.alrotix.pdfconverter.view.createLoadingDialog
import com.alrotix.pdfconverter.view.toast.ToastUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_pay.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayActivity : BaseActivity() {

    /**
     * Created in onCreate; its paylist supplies the order parameters in payali and paywechat,
     * indexed by mPayItem.
     */
    var mPayItemAdapter: PayItemAdapter? = null

    /**
     * Recreated on every paywechat call and kept in a field so the onNext callback can send the
     * PayReq through it.
     */
    private var api: IWXAPI? = null
    /**
     * These values match the row positions in PayTypeAdapter (0 Alipay, 1 WeChat), so mPayType,
     * which stores the clicked position, is compared to them directly; they are also sent as the
     * pay request parameter.
     */
    val PAY_TYPE_WECHAT = 1
    var PAY_TYPE_ALI = 0
        private set

    /**
     * Starts at 0, matching PayItemAdapter.selected_pos, so the first plan is charged if the user
     * never taps a row.
     */
    var mPayItem = 0//选择的选项
    /**
     * Starts at 0, so Alipay is used unless the WeChat row is tapped.
     */
    var mPayType = 0//支付类型

    /**
     * Reassigned on each subscription, so the callbacks dismiss only the most recently created
     * dialog.
     */
    var mDialoading: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        recyclerview_payitem.layoutManager = LinearLayoutManager(this)
        mPayItemAdapter = PayItemAdapter(paylist = ArrayList<PayInfo>())
        recyclerview_payitem.adapter = mPayItemAdapter


        // The guard keeps a second registration from throwing; registration is what lets
        // onWxPayMessageEvent receive WeChat results.
        if (!EventBus.getDefault().isRegistered(this@PayActivity)) {
            EventBus.getDefault().register(this@PayActivity)
        }

        // Only the first fee config entry is read; FEE_CONFIG must be non-null here, and an empty
        // list leaves the plan list empty.
        if (Config.FEE_CONFIG!!.size > 0) {
            val feestr = StringBuilder("支付金额:").append(
                Config.FEE_CONFIG?.get(0)?.fee_mon?.let { formatPrice(it.toFloat()) }
            ).append("元").toString()
            val ss = SpannableString(feestr)
            val colorSpan = ForegroundColorSpan(resources.getColor(R.color.orange))
            // Index 5 is the length of the label 支付金额:, so only the amount and unit are coloured;
            // with fee_mon 30 the text is 支付金额:30.00元 and the span covers 30.00元.
            ss.setSpan(colorSpan, 5, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text_totalprice.setText(ss)

            // Each row is PayInfo(fee, fee id, period label, per-month price, total line, header
            // amount); the monthly row has an empty total line.
            mPayItemAdapter?.paylist?.add(
                PayInfo(
                    Config.FEE_CONFIG?.get(0)?.fee_mon!!,
                    Config.FEE_CONFIG?.get(0)?.id!!,
                    "1个月",
                    StringBuilder("￥").append(
                        Config.FEE_CONFIG?.get(0)?.fee_mon?.let { formatPrice(it.toFloat()) }
                    ).append("/月").toString(),
                    "",
                    Config.FEE_CONFIG?.get(0)?.fee_mon?.let { formatPrice(it.toFloat()) } + "元"
                )
            )
            // The per-month price divides the yearly fee by 12: fee_year 120 gives ￥10.00/月 and a
            // total line of 共计：￥120.00.
            mPayItemAdapter?.paylist?.add(
                PayInfo(
                    Config.FEE_CONFIG?.get(0)?.fee_year!!,
                    Config.FEE_CONFIG?.get(0)?.id!!,
                    "1年",
                    StringBuilder("￥").append(
                        Config.FEE_CONFIG?.get(0)?.fee_year?.let { formatPrice(it.toFloat() / 12) }
                    ).append("/月").toString(),
                    "共计：￥" + Config.FEE_CONFIG?.get(0)?.fee_year?.let { formatPrice(it.toFloat()) },
                    Config.FEE_CONFIG?.get(0)?.fee_year?.let { formatPrice(it.toFloat()) } + "元"
                )
            )
            // Same pattern over 36 months: fee_year3 270 gives ￥7.50/月 and 共计：￥270.00.
            mPayItemAdapter?.paylist?.add(
                PayInfo(
                    Config.FEE_CONFIG?.get(0)?.fee_year3!!,
                    Config.FEE_CONFIG?.get(0)?.id!!,
                    "3年",
                    StringBuilder("￥").append(
                        Config.FEE_CONFIG?.get(0)?.fee_year3?.let { formatPrice(it.toFloat() / 36) }
                    ).append("/月").toString(),
                    "共计：￥" + Config.FEE_CONFIG?.get(0)?.fee_year3?.let { formatPrice(it.toFloat()) },
                    Config.FEE_CONFIG?.get(0)?.fee_year3?.let { formatPrice(it.toFloat()) } + "元"
                )
            )
            // The single-use row shows the full price with 元 instead of a per-month figure.
            mPayItemAdapter?.paylist?.add(
                PayInfo(
                    Config.FEE_CONFIG?.get(0)?.fee_single!!,
                    Config.FEE_CONFIG?.get(0)?.id!!,
                    "单次",
                    StringBuilder("￥").append(
                        Config.FEE_CONFIG?.get(0)?.fee_single?.let { formatPrice(it.toFloat()) }
                    ).append("元").toString(),
                    "",
                    Config.FEE_CONFIG?.get(0)?.fee_single?.let { formatPrice(it.toFloat()) } + "元"
                )
            )
            // A single refresh after all four rows are added.
            mPayItemAdapter?.notifyDataSetChanged()
        }

        // Runs before PayItemAdapter moves its own highlight and only rewrites the header; the
        // plan actually charged is read later from mPayItem.
        mPayItemAdapter?.onItemClickListener = object : OnItemClickListener {
            override fun onClick(pos: Int) {
                mPayItem = pos

                // total_price already ends in 元, so no unit is appended; index 5 again skips the
                // label.
                val feestr = StringBuilder("支付金额:").append(
                    mPayItemAdapter?.paylist?.get(pos)?.total_price
                ).toString()
                val ss = SpannableString(feestr)
                val colorSpan = ForegroundColorSpan(resources.getColor(R.color.orange))
                ss.setSpan(colorSpan, 5, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text_totalprice.setText(ss)
            }
        }

        recyclerview_paytype.layoutManager = LinearLayoutManager(this)
        // Its row clicks write mPayType directly.
        recyclerview_paytype.adapter = PayTypeAdapter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration in onCreate so the destroyed activity stops receiving
        // MessageEvent posts.
        if (EventBus.getDefault().isRegistered(this@PayActivity)) {
            EventBus.getDefault().unregister(this@PayActivity)
        }
    }

    /**
     * Always gives two decimals, using DecimalFormat's default half-even rounding: 9.9 becomes
     * 9.90 and 10/3 becomes 3.33.
     */
    private fun formatPrice(price: Float): String {
        val df = DecimalFormat("0.00")
        return df.format(price)
    }

    /**
     * Takes a View so it matches the click-handler signature; it only closes the screen.
     */
    fun back(view: View) {
        finish()
    }

    /**
     * A mPayType other than 0 or 1 does nothing; PayTypeAdapter only produces those two values.
     */
    fun pay(view: View) {

        if (mPayType == PAY_TYPE_ALI) {//支付宝支付
            payali()
        } else if (mPayType == PAY_TYPE_WECHAT) {//微信支付
            paywechat()
        }

    }

    fun paywechat() {

        // The API object is created and registered with the app id on every call.
        api = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, false)
        api?.registerApp(Config.WECHAT_APP_ID)

        // Marks this screen as the origin of the payment so that onWxPayMessageEvent reacts to the
        // result.
        Constants.PAGE_SOURCE = 1

        val pay = PAY_TYPE_WECHAT

        val username = MMKV.defaultMMKV().decodeString(Config.USERNAME)
        // mon and feeid come from the plan row at mPayItem; both are forced non-null when the
        // request is built.
        val mon = mPayItemAdapter?.paylist?.get(mPayItem)?.mon
        val partner_id = 0
        val product_id = Constants.PRODUCT_ID

        val feeid = mPayItemAdapter?.paylist?.get(mPayItem)?.feeid

        val version = Utils.getAppVersionNameInt(this@PayActivity)
        val uid = Utils.obtainDeviceId(this@PayActivity)
        // Parameters are joined as name=value pairs in alphabetical key order, then
        // Constants.SECRET is appended before hashing; the same values are also sent as separate
        // arguments, so the string and the call must change together.
        val sign = Utils.md5(
            "fee_id=" + feeid + "&mon=" + mon + "&partner_id=" + partner_id + "&pay=" + pay + "&product_id=" + product_id + "&uid=" + uid + "&username=" + username + "&version=" + version + Constants.SECRET,
            "utf-8",
            32
        )

        // The request is built against Config.VIP_URL; it runs on the io scheduler and its
        // callbacks run on the main thread.
        val apiuser = ApiClient.instance.getRetrofit(Api::class.java, Config.VIP_URL)
        apiuser.paywechat(
            pay,
            username,
            mon!!,
            product_id,
            partner_id,
            feeid!!,
            version,
            uid!!,
            sign!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<WeChatBean> {
                // The disposable goes to BaseActivity's addDisposable, and the loading dialog
                // appears before the request runs.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)

                    mDialoading = createLoadingDialog(this@PayActivity, "")
                    mDialoading?.show()
                }

                override fun onNext(wechatbean: WeChatBean) {
                    // result 1 means an order was created; code carries the fields the WeChat SDK
                    // needs to open its payment screen.
                    if (wechatbean.result == 1) {
                        val code = wechatbean.code
                        //获得的订单信息存入PayReq对象中
                        val req = PayReq()
                        req.appId = code.appid
                        req.partnerId = code.partnerid
                        req.prepayId = code.prepayid
                        req.nonceStr = code.noncestr
                        // PayReq holds the timestamp as a string, so the numeric value is
                        // converted.
                        req.timeStamp = code.timestamp.toString()
                        req.packageValue = code.packagedata
                        req.sign = code.sign
                        req.extData = "app data"
                        // The payment outcome is not returned here; it arrives later through
                        // EventBus in onWxPayMessageEvent.
                        api?.sendReq(req)
                    } else {
                        ToastUtils.show(wechatbean.errMsg)
                    }

                    // Dismissed on both branches once the order request returns, not when the
                    // payment itself ends.
                    mDialoading?.dismiss()
                }

                // On a network or parsing failure the dialog is hidden and the exception message
                // is shown.
                override fun onError(e: Throwable) {
                    mDialoading?.dismiss()
                    ToastUtils.show(e.message)
                }

                override fun onComplete() {
                }

            })

    }

    /**
     * Delivered on the main thread; the PAGE_SOURCE and pay-command checks skip events that do not
     * belong to a WeChat payment started here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayMessageEvent(event: MessageEvent) {
        if (Constants.PAGE_SOURCE == 1 && event.resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Maps the SDK error code to a toast for success, user cancel, and general failure
            // with the SDK's error text; any other code gets a generic error.
            when (event.resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> Toast.makeText(
                    this@PayActivity,
                    "支付成功！",
                    Toast.LENGTH_LONG
                ).show()
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.show("支付取消")
                BaseResp.ErrCode.ERR_COMM -> ToastUtils.show("支付失败:${event.resp.errStr}")
                else -> ToastUtils.show("支付出错")
            }
        }
    }

    /**
     * Uses the same parameters and signature as paywechat, but with pay set to 0 and no
     * PAGE_SOURCE change, and it passes the order string to the Alipay SDK.
     */
    fun payali() {

        val pay = PAY_TYPE_ALI

        val username = MMKV.defaultMMKV().decodeString(Config.USERNAME)
        val mon = mPayItemAdapter?.paylist?.get(mPayItem)?.mon
        val partner_id = 0
        val product_id = Constants.PRODUCT_ID

        val feeid = mPayItemAdapter?.paylist?.get(mPayItem)?.feeid

        val version = Utils.getAppVersionNameInt(this@PayActivity)

        val uid = Utils.obtainDeviceId(this@PayActivity)
        val sign = Utils.md5(
            "fee_id=" + feeid + "&mon=" + mon + "&partner_id=" + partner_id + "&pay=" + pay + "&product_id=" + product_id + "&uid=" + uid + "&username=" + username + "&version=" + version + Constants.SECRET,
            "utf-8",
            32
        )

        val apiuser = ApiClient.instance.getRetrofit(Api::class.java, Config.VIP_URL)
        apiuser.payali(
            pay,
            username,
            mon!!,
            product_id,
            partner_id,
            feeid!!,
            version,
            uid!!,
            sign!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AliPayBean> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)

                    mDialoading = createLoadingDialog(this@PayActivity, "")
                    mDialoading?.show()
                }

                override fun onNext(aliPayBean: AliPayBean) {
                    // On result 1 the dialog stays open until mHandlerali processes the SDK
                    // result.
                    if (aliPayBean.result == 1) {
                        val code = aliPayBean.code
                        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new
                        // thread instead of the main thread.
                        val payRunnable: Runnable = object : Runnable {
                            override fun run() {
                                val alipay = PayTask(this@PayActivity)
                                val result: Map<String, String> = alipay.payV2(code, true)
                                val msg = Message()
                                msg.what = SDK_PAY_FLAG
                                msg.obj = result
                                // The result map returns to the main thread through mHandlerali,
                                // tagged with SDK_PAY_FLAG.
                                mHandlerali.sendMessage(msg)
                            }
                        }
                        val payThread = Thread(payRunnable)
                        payThread.start()
                    } else if (aliPayBean.result == 0) {

                        // For result 0 the dialog is closed here, because no SDK call follows, and
                        // the server's errMsg is shown.
                        mDialoading?.dismiss()
                        ToastUtils.show(aliPayBean.errMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    mDialoading?.dismiss()
                    ToastUtils.show(e.message)
                }

                override fun onComplete() {
                }

            })

    }

    /**
     * Message code used to route the Alipay result inside mHandlerali.
     */
    val SDK_PAY_FLAG = 1

    /**
     * The no-argument Handler constructor binds to the thread that constructs the activity, the
     * main thread, so the toasts and dialog dismissal below run there.
     */
    val mHandlerali: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The map produced by payV2 is wrapped in PayResult to read resultStatus.
                    val result: Map<String, String> = (msg.obj as Map<String, String>)
                    val payResult = PayResult(result)
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功")
                    } else {
                        // Any other status is shown with the raw status appended to the failure
                        // text.
                        ToastUtils.show("支付失败$resultStatus")
                    }

                    mDialoading?.dismiss()
                }
            }
        }
    }

    /**
     * One plan row: mon receives the plan's fee value from the config and feeid the config id, and
     * both are sent with the order; the three text fields fill the row, and total_price fills the
     * header after a click.
     */
    data class PayInfo(
        val mon: Int,
        val feeid: Int,
        val text_time: String,
        val text_price: String,
        val text_totalprice: String,
        val total_price: String
    ) {
    }

    /**
     * An inner class so row clicks can reach the activity; the highlighted row is kept in
     * selected_pos and redrawn by rebinding.
     */
    inner class PayItemAdapter(val paylist: ArrayList<PayInfo>) :
        RecyclerView.Adapter<PayItemAdapter.PayItemViewHolder>() {
        /**
         * 记录当前选中的位置，默认0
         */
        var selected_pos = 0

        var onItemClickListener: OnItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.pay_item_layout, parent, false)
            return PayItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: PayItemViewHolder, position: Int) {

            holder.text_time.text = paylist[position].text_time
            holder.text_price.text = paylist[position].text_price
            holder.text_totalprice.text = paylist[position].text_totalprice

            // The selected row gets the blue background, the check mark and white text; the others
            // get a white background and dark text with an orange price.
            if (selected_pos == position) {
                holder.itemView.setBackgroundResource(R.drawable.rectangle_bg_blue)
                holder.image_selected.visibility = View.VISIBLE
                holder.text_time.setTextColor(Color.parseColor("#ffffff"))
                holder.text_price.setTextColor(Color.parseColor("#ffffff"))
                holder.text_totalprice.setTextColor(Color.parseColor("#ffffff"))
            } else {
                holder.itemView.setBackgroundResource(R.drawable.rectangle_bg_white)
                holder.image_selected.visibility = View.INVISIBLE
                holder.text_time.setTextColor(Color.parseColor("#333333"))
                holder.text_price.setTextColor(Color.parseColor("#FF9000"))
                holder.text_totalprice.setTextColor(Color.parseColor("#333333"))
            }

            // The listener captures the bound position, which stays valid because paylist is
            // filled only in onCreate.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener runs first so the header updates, then setSelected moves the
                    // highlight.
                    onItemClickListener?.onClick(position)

                    setSelected(position)

                }
            })
        }

        override fun getItemCount(): Int {
            return paylist.size
        }

        /**
         * 界面按钮选中事件
         */
        fun setSelected(pos: Int) {
            selected_pos = pos
            // Rebinds every row so the old selection loses its highlight and the new one gains it.
            notifyDataSetChanged()
        }


        /**
         * Looks up the row views once per holder so that binding does not repeat findViewById.
         */
        inner class PayItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text_time: TextView = itemView.findViewById(R.id.text_time)
            val text_price: TextView = itemView.findViewById(R.id.text_price)
            val text_totalprice: TextView = itemView.findViewById(R.id.text_totalprice)
            val image_selected: ImageView = itemView.findViewById(R.id.image_selected)
        }
    }

    /**
     * A fixed two-row list of payment methods; listdata, listdataresnormal and listdataresselected
     * are parallel lists indexed by position.
     */
    inner class PayTypeAdapter() :
        RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder>() {
        /**
         * 记录当前选中的位置，默认0
         */
        var selected_pos = 0

        val listdata = arrayListOf(
            "支付宝支付",
            "微信支付"
        )

        val listdataresnormal = arrayListOf(
            R.drawable.alipay_normal,
            R.drawable.wechat_normal
        )

        val listdataresselected = arrayListOf(
            R.drawable.alipay_selected,
            R.drawable.wechat_selected
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayTypeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.pay_type_layout, parent, false)
            return PayTypeViewHolder(view)
        }

        override fun onBindViewHolder(holder: PayTypeViewHolder, position: Int) {
            holder.text_type.text = listdata[position]
            // The selected row swaps in the selected icon and white text; the others show the
            // normal icon.
            if (selected_pos == position) {
                holder.itemView.setBackgroundResource(R.drawable.rectangle_bg_blue)
                holder.image_selected.visibility = View.VISIBLE
                holder.image_type.setImageResource(listdataresselected[position])
                holder.text_type.setTextColor(Color.parseColor("#ffffff"))
            } else {
                holder.itemView.setBackgroundResource(R.drawable.rectangle_bg_white)
                holder.image_selected.visibility = View.INVISIBLE
                holder.image_type.setImageResource(listdataresnormal[position])
                holder.text_type.setTextColor(Color.parseColor("#000000"))
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Stores the position straight into mPayType, relying on position 0 matching
                    // PAY_TYPE_ALI and 1 matching PAY_TYPE_WECHAT.
                    mPayType = position
                    setSelected(position)

                }
            })
        }

        override fun getItemCount(): Int {
            // This fixed count must stay equal to the size of the three parallel lists.
            return 2
        }

        /**
         * 界面按钮选中事件
         */
        fun setSelected(pos: Int) {
            selected_pos = pos
            notifyDataSetChanged()
        }

        /**
         * Looks up the row views once per holder so that binding does not repeat findViewById.
         */
        inner class PayTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text_type: TextView = itemView.findViewById(R.id.text_type)
            val image_type: ImageView = itemView.findViewById(R.id.image_type)
            val image_selected: ImageView = itemView.findViewById(R.id.image_selected)
        }
    }
}
