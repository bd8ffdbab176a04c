// Stand-in for the QQ open SDK's QQToken (not the real SDK): the signed-in app id, openid and access token,
// plus the profile fields the QQ app returned at sign-in (kept per openid for UserInfo and UnionInfo).
package com.tencent.connect.auth;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class QQToken {
    private static final Map<String, JSONObject> sProfiles = new HashMap<>();

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    /** Keeps what the QQ app returned for this openid (nickname, figureurl_qq, unionid). */
    public static synchronized void saveProfile(String openId, JSONObject profile) {
        sProfiles.put(openId, profile);
    }

    /** The profile the QQ app returned for this token's openid, or null. */
    public JSONObject getProfile() {
        synchronized (QQToken.class) {
            return mOpenId == null ? null : sProfiles.get(mOpenId);
        }
    }
}
