// Stand-in for the QQ open SDK's com.tencent.connect.common.Constants (not the real SDK): login option keys.
package com.tencent.connect.common;

public final class Constants {
    public static final String KEY_RESTORE_LANDSCAPE = "key_restore_landscape";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "key_qrcode";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "key_enable_show_download_url";
    /** Request code of the login started by Tencent.login. */
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {
    }
}
