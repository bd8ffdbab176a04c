/*
 * Shows the account screen: a main button leading to login or payment, rows for the privacy
 * agreement, store rating, settings and about screens, and a logout link. Login state is kept in
 * two places that must agree: the global Constants.isLogin flag and MMKV keys. initLogin restores
 * the session from MMKV when the view is created. The "login" LiveDataBus channel pushes later
 * changes. setLoginView redraws the account views and, on logout, wipes the stored session. Every
 * path that redraws goes through requireView(), so these calls must only run while the fragment's
 * view exists.
 */
package com.alrotix.pdfconverter.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.tencent.mmkv.MMKV
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.activity.AboutActivity
import com.alrotix.pdfconverter.activity.AgreeMentActivity
import com.alrotix.pdfconverter.activity.GlideApp
import com.alrotix.pdfconverter.activity.PayActivity
import com.alrotix.pdfconverter.activity.SettingsActivity
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.dialog.TipsDialog
import com.alrotix.pdfconverter.livedatabus.LiveDataBus
import com.alrotix.pdfconverter.modules.login.LoginActivity
import com.alrotix.pdfconverter.tools.PraiseUtils

class MeFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The destination is decided at click time from Constants.isLogin: a logged-in user goes
        // to PayActivity, anyone else to LoginActivity.
        view.findViewById<MaterialButton>(R.id.btnlogin).setOnClickListener {
            if(Constants.isLogin){
                val intent = Intent(requireContext(), PayActivity::class.java)
                requireContext().startActivity(intent)
            }else {
                val intent = Intent(requireContext(), LoginActivity::class.java)
                requireContext().startActivity(intent)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.layout_privacy).setOnClickListener {
            val intent = Intent(requireContext(), AgreeMentActivity::class.java)
            // The "type" extra tells AgreeMentActivity which agreement text to show; here it is
            // the privacy one.
            intent.putExtra("type", AgreeMentActivity.AGREEMENT_TYPE_PRIVACY)
            requireContext().startActivity(intent)
        }
        view.findViewById<ConstraintLayout>(R.id.layout_praise).setOnClickListener {
            // If getDevicemarket returns null, the click silently does nothing.
            var devicemarket = PraiseUtils.getDevicemarket()
            if(devicemarket != null)
                PraiseUtils.launchDeviceDetail(requireContext().packageName, devicemarket, requireContext())
        }
        view.findViewById<ConstraintLayout>(R.id.layout_settings).setOnClickListener {
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            requireContext().startActivity(intent)
        }
        view.findViewById<ConstraintLayout>(R.id.layout_about).setOnClickListener {
            val intent = Intent(requireContext(), AboutActivity::class.java)
            requireContext().startActivity(intent)
        }

        // Logout happens only through the dialog's OK listener. That listener calls
        // setLoginView(false), which does all of the logout work here: it clears the stored keys
        // and resets the views.
        view.findViewById<TextView>(R.id.text_logout).setOnClickListener{

            TipsDialog.Builder(requireContext())
                .setTitle(getString(R.string.warmtips))
                .setMsg(getString(R.string.warmlogout))
                .setOkText(getString(R.string.logout))
                .setCancelText(getString(R.string.cancel))
                .setCloseButtonGone().setCancel(false)
                .setOkListener(object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        setLoginView(false)
                    }
                })
                .build().show()
        }

        // Bound to viewLifecycleOwner, so the observer stops before the view is destroyed and
        // requireView() inside it has a view. The payload is used only for its vip flag. Whether
        // the user is logged in is read from Constants.isLogin, so the sender must set that flag
        // before posting. For example, isLogin true with isvip 1 sets the button to "pay"; isvip 0
        // or a null payload sets it to "open".
        LiveDataBus.instance.with<LoginBean>("login", LoginBean::class.java)
            ?.observe(viewLifecycleOwner, object : Observer<LoginBean?> {
                override fun onChanged(t: LoginBean?) {
                    if (Constants.isLogin) {
                        if(t != null && t.isvip == 1)
                            requireView().findViewById<MaterialButton>(R.id.btnlogin)
                                .setText(getString(R.string.pay))
                        else
                            requireView().findViewById<MaterialButton>(R.id.btnlogin)
                                .setText(getString(R.string.open))
                        // setLoginView(true) never touches btnlogin, so the text chosen just above
                        // stays.
                        setLoginView(true)
                    }else{
                        setLoginView(false)
                    }
                }
            })

        // Runs after the observer is registered and restores a saved session without waiting for a
        // bus event.
        initLogin()
    }

    /**
     * Acts only when the stored flag is true. Otherwise it leaves the layout's default views and
     * does not change Constants.isLogin.
     */
    fun initLogin(){

        var isLogin = MMKV.defaultMMKV()!!
            .decodeBool(Config.ISLOGIN, false)
        if (isLogin) {
            Constants.isLogin = true
            setLoginView(true)
        }
    }

    /**
     * The true branch only reads MMKV and fills the views. The false branch also writes MMKV and
     * resets Constants.isLogin, so calling it is a real logout, not just a redraw.
     */
    fun setLoginView(islogin: Boolean){
        if (islogin){
            requireView().findViewById<Group>(R.id.group_login).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_logout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_nologin).visibility = View.INVISIBLE
            val nickname = MMKV.defaultMMKV()!!
                .decodeString(Config.NICKNAME, "")
            requireView().findViewById<TextView>(R.id.text_nick).text = nickname
            val username = MMKV.defaultMMKV()!!
                .decodeString(Config.USERNAME, "")
            requireView().findViewById<TextView>(R.id.text_username).text = "ID:$username"
            // The avatar depends on the stored registration type: mobile users get the default
            // image, QQ or WeChat users get their remote picture. Any other value leaves the image
            // unchanged.
            val regtype = MMKV.defaultMMKV()!!.decodeInt(Config.REG_TYPE,)
            //头像
            if (regtype == Config.REG_TYPE_MOBILE) {
                requireView().findViewById<ImageView>(R.id.image_icon)
                    .setImageResource(R.mipmap.me_nologin)
            } else if (regtype == Config.REG_TYPE_QQ || regtype == Config.REG_TYPE_WECHAT) {
                val headurl = MMKV.defaultMMKV()!!
                    .decodeString(Config.HEAD_IMAGE_URL, "")
                // Placeholder and error both use the default avatar, so an empty or failing URL
                // still ends with the default picture, cropped into a circle.
                GlideApp.with(this).load(headurl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .error(R.mipmap.me_nologin)
                    .placeholder(R.mipmap.me_nologin)
                    .into(requireView().findViewById<ImageView>(R.id.image_icon))
            }
        }else{
            requireView().findViewById<Group>(R.id.group_login).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.text_logout).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.text_nologin).visibility = View.VISIBLE
            // Clearing the JWT and ISLOGIN means the next initLogin will not restore this session.
            MMKV.defaultMMKV()!!.encode(Config.NICKNAME, "")
            MMKV.defaultMMKV()!!.encode(Config.USERNAME, "")
            MMKV.defaultMMKV()!!.encode(Config.JWT, "")
            MMKV.defaultMMKV()!!.encode(Config.ISLOGIN, false)
            requireView().findViewById<TextView>(R.id.text_nick).text = ""
            requireView().findViewById<TextView>(R.id.text_username).text = ""
            requireView().findViewById<ImageView>(R.id.image_icon).setImageResource(R.mipmap.me_nologin)
            // Once this is reset, later taps on btnlogin route to LoginActivity, matching the
            // "nologin" text set next.
            Constants.isLogin = false
            requireView().findViewById<MaterialButton>(R.id.btnlogin).setText(getString(R.string.nologin))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = MeFragment()
    }
}
