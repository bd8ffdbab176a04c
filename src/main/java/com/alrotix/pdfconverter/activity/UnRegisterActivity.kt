/*
 * Shows the account-deletion screen and sends the deletion request. onCreate fills three text
 * views: one holds the notice text, one is formatted with Config.deleteDuration, and one has a
 * tappable span that opens AgreeMentActivity with the unregister agreement type. The
 * unregister(View) handler requires the license checkbox, then shows a UnRegisterDialog with the
 * stored nickname; its OK button calls unregister(). unregister() signs and sends the request on
 * the IO scheduler and handles the reply on the main thread. When the reply's result is 1, it
 * clears the login flag, posts null on the "login" LiveDataBus channel, opens
 * UnRegisterSuccessActivity and finishes.
 */
package com.alrotix.pdfconverter.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.tencent.mmkv.MMKV
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.base.BaseActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.bean.UnRegisterBean
import com.alrotix.pdfconverter.dialog.UnRegisterDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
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

class UnRegisterActivity : BaseActivity() {
    /**
     * Created in onSubscribe and dismissed in onNext or onError, so it stays null until a request
     * starts.
     */
    var mDialoading: LoadingDialog? = null
    private val unregisterstr = "尊敬的用户，您好\n" +
            "        为防止误操作，请确认是否注销账号并确认注销后的影响。该账号一旦注销，将无法恢复。即使您在注销后以相同的或者其他的登录方式再次登录，此时该账号将视为新的用户账号。因此，我们善意地提醒您在申请前对需要备份的内容提前做好备份，并再次确认与账号相关的所有服务均已妥善处理，包括但不限于\n" +
            "        1、会员服务结清\n" +
            "        注销账号是无法恢复的操作，注销后您将无法再使用账号中的任何信息及内容，您的账号中的包括且不限于您的会员服务特权、反馈意见、优惠劵内容将被彻底删除且无法找回。\n"
    private val unregisterwarm = "        重要提醒：\n" +
            "        注销操作不可恢复，请谨慎操作。您的账号将在%d天内被注销，当前所有登录将被退出。如果您在接下来的%d天内重新登录此账号，则视为取消申请。\n"
    private val unregisterwarm2 =
        "        确认注销表示您自愿放弃该账号内所有权益并同意《账号注销须知》"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_un_register)

        // The same duration fills both %d slots, so a value of 7 puts 7 into each of them.
        val content =
            String.format(unregisterwarm, Config.deleteDuration, Config.deleteDuration)

        val tipstext: TextView = findViewById(R.id.text_tips)
        tipstext.text = unregisterstr


        val tipstext1: TextView = findViewById(R.id.text_tips1)
        tipstext1.text = content



        val ssb = SpannableStringBuilder()
        ssb.append(unregisterwarm2)

        // Opens the agreement screen with the unregister type; updateDrawState removes the
        // underline, so only the blue ForegroundColorSpan below marks the link.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@UnRegisterActivity, AgreeMentActivity::class.java)
                intent.putExtra("type", AgreeMentActivity.AGREEMENT_TYPE_UNREGISTER)
                this@UnRegisterActivity.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        // 30..38 covers the 《账号注销须知》 part of unregisterwarm2
        ssb.setSpan(clickableSpan, 30, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Colors the same range as the clickable span, so the tappable part and the blue part stay
        // in line.
        ssb.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.blue)),
            30,
            38,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        // A transparent highlight stops the tapped link from flashing a background, and
        // LinkMovementMethod is what lets the ClickableSpan receive taps at all.
        findViewById<TextView>(R.id.text_tips2).setHighlightColor(Color.parseColor("#00000000"))
        findViewById<TextView>(R.id.text_tips2).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.text_tips2).setText(ssb)

    }

    fun unregister(view: View) {
        val checkbox: CheckBox = findViewById(R.id.checkbox_license)
        // Nothing is sent unless the box is checked; otherwise only a toast appears.
        if (checkbox.isChecked) {

            // Defaults to an empty string when no nickname is stored, and the dialog then shows an
            // empty message.
            val nickname = MMKV.defaultMMKV().decodeString(Config.NICKNAME, "");

            UnRegisterDialog.Builder(this)
                .setTitle("当前账号为")
                .setMsg(nickname)
                .setConfirmMsg("注销将清空个人身份信息,账号信息,会员服务,且无法恢复。")
                .setOKButton("确认注销")
                .setCancelButton("取消")
                .setOkListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        unregister()
                    }
                })
                .build()
                .show()
        } else {

            ToastUtils.show("请同意注销须知")

        }

    }

    /**
     * Unlike the View overload, this one runs no checkbox check and no confirmation; it is reached
     * only from the dialog's OK listener.
     */
    fun unregister() {

        val userName = MMKV.defaultMMKV().decodeString(Config.USERNAME, "")

        val pid = Constants.PRODUCT_ID
        val versionName =
            Utils.getAppVersionNameInt(this)


        // The keys run lc, product_id, username, version, and the same four values go to
        // deleteuser as separate arguments. The 32-character MD5 of this string plus
        // Constants.SECRET is sent with them.
        val string = "lc=zh_CN&product_id=" + pid + "&username=" + userName + "&version=" + versionName
        var md5String = Utils.md5(string + Constants.SECRET, "utf-8", 32)

        val api = ApiClient.instance.getRetrofit(Api::class.java, Config.VIP_URL)
        api.deleteuser("zh_CN",userName,pid,versionName,md5String!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UnRegisterBean> {
                // Runs when subscribing, before the network call, so the loading dialog shows at
                // once; addDisposable hands the subscription to BaseActivity.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    mDialoading = createLoadingDialog(this@UnRegisterActivity, "")
                    mDialoading?.show()

                }

                override fun onNext(response: UnRegisterBean) {
                    mDialoading?.dismiss()
                    // Only result 1 counts as success; any other value shows the server's errMsg
                    // and keeps the user on this screen.
                    if (response.result == 1) {

                        Constants.isLogin = false

                        val loginBeanMutableLiveData =
                            LiveDataBus
                                .instance.with("login", LoginBean::class.java)

                        // Posting null tells observers of the "login" channel that no user is
                        // logged in; postValue delivers the value later on the main thread.
                        loginBeanMutableLiveData?.postValue(null);

                        val intent = Intent(this@UnRegisterActivity,  UnRegisterSuccessActivity::class.java)
                        startActivity(intent)

                        // Finishing removes this screen, so going back from the success screen
                        // does not return here.
                        finish()
                    } else {

                        ToastUtils.show(response.errMsg)
                    }


                }

                // A failed request only dismisses the loading dialog and shows the exception
                // message; login state is left as it was.
                override fun onError(e: Throwable) {

                    mDialoading?.dismiss()
                    ToastUtils.show(e.message)

                }

                override fun onComplete() {

                }
            })


    }

    fun back(view: View) {
        finish()

    }


}
