// Stand-in for the QQ open SDK's UserInfo (not the real SDK): answers from the profile the QQ app
// returned at sign-in, synchronously, without network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject profile = mToken == null ? null : mToken.getProfile();
        if (profile == null || !profile.has("nickname")) {
            listener.onError(new UiError(-1, "没有用户信息", "the QQ app returned no profile for this openid"));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("nickname", profile.optString("nickname"));
            json.put("figureurl_qq", profile.optString("figureurl_qq", ""));
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
