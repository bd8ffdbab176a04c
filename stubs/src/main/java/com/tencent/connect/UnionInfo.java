// Stand-in for the QQ open SDK's UnionInfo (not the real SDK): answers the unionid the QQ app
// returned at sign-in, synchronously, without network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo {
    private final QQToken mToken;

    public UnionInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUnionId(IUiListener listener) {
        JSONObject profile = mToken == null ? null : mToken.getProfile();
        String unionId = profile == null ? "" : profile.optString("unionid", "");
        if (unionId.isEmpty()) {
            listener.onError(new UiError(-1, "没有unionid", "the QQ app returned no unionid for this openid"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("unionid", unionId));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
