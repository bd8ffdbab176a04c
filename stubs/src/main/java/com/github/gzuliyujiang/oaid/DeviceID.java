// Stand-in for the Android_CN_OAID library's DeviceID (not the real library): no OAID provider here,
// so OAID is unsupported; Android ID and a pseudo ID from android.os.Build are real.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceID {
    private DeviceID() {
    }

    /** No vendor OAID service is bound by this stand-in. */
    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A stable id derived from the build's hardware and product fields. */
    public static String getPseudoID() {
        String src = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.ID
                + Build.MODEL + Build.PRODUCT + Build.MANUFACTURER;
        return UUID.nameUUIDFromBytes(src.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
