// Stand-in for the QQ open SDK's Tencent entry class (not the real SDK). QQ's sign-in service is not
// rebuilt: login hands over to the QQ app on the device through an explicit intent
//   action "com.tencent.mobileqq.action.AUTHORIZE", package "com.tencent.mobileqq",
//   extras "client_id" (app id) and "scope",
// started for result with Constants.REQUEST_LOGIN. The QQ app answers RESULT_OK with String extras
// "openid", "access_token", "expires_in" and optionally "nickname", "figureurl_qq", "unionid".
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_AUTHORIZE = "com.tencent.mobileqq.action.AUTHORIZE";

    // The listener of the last login, used when onActivityResultData gets none.
    private static IUiListener sLoginListener;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Returns 0 when the QQ app was started, -1 (after listener.onError) otherwise. */
    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "QQ未安装", QQ_PACKAGE + " is not installed"));
            return -1;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", mToken.getAppId());
        Object scope = params == null ? null : params.get(Constants.KEY_SCOPE);
        intent.putExtra("scope", scope == null ? "all" : String.valueOf(scope));
        sLoginListener = listener;
        try {
            activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ版本不支持授权登录", e.getMessage()));
            return -1;
        }
        return 0;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String token, String expires) {
        mToken.setAccessToken(token, expires);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** Delivers the QQ app's login answer; false if requestCode is not a QQ login. */
    @SuppressWarnings("deprecation") // expires_in may come as a String or a number
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        IUiListener l = listener != null ? listener : sLoginListener;
        sLoginListener = null;
        if (l == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
            return true;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            l.onError(new UiError(-1, "授权失败", "resultCode " + resultCode));
            return true;
        }
        String openId = extras.getString("openid");
        String token = extras.getString("access_token");
        if (openId == null || openId.isEmpty() || token == null || token.isEmpty()) {
            l.onError(new UiError(-1, "授权失败", "no openid or access_token returned"));
            return true;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", token);
            Object expires = extras.get("expires_in");
            json.put("expires_in", expires == null ? "" : String.valueOf(expires));
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"nickname", "figureurl_qq", "unionid"}) {
                String v = extras.getString(key);
                if (v != null) {
                    profile.put(key, v);
                }
            }
            QQToken.saveProfile(openId, profile);
            l.onComplete(json);
        } catch (JSONException e) {
            l.onError(new UiError(-1, e.getMessage(), null));
        }
        return true;
    }
}
