// Stand-in for the XXPermissions library (not the real library): asks runtime permissions through
// Android's own API (ActivityResultRegistry + RequestMultiplePermissions) and opens the app's settings page.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class XXPermissions {
    private static final AtomicInteger sNextKey = new AtomicInteger();
    private static boolean sDebugMode;

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String[]... groups) {
        for (String[] group : groups) {
            if (!isGranted(context, group)) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's details page in system settings, where the user can grant permissions. */
    public static void startPermissionActivity(Context context, List<String> permissions, int requestCode) {
        // The permissions list is ignored here, and this stub always opens the app details page,
        // while the real library uses the permissions to pick a settings page, such as a
        // special-access page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (!mPermissions.contains(p)) {
                mPermissions.add(p);
            }
        }
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    /** The context must be a ComponentActivity when some permission is still missing. */
    public void request(OnPermissionCallback callback) {
        final List<String> all = new ArrayList<>(mPermissions);
        List<String> missing = new ArrayList<>();
        for (String p : all) {
            if (ContextCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(all, true);
            return;
        }
        if (sDebugMode) {
            Log.d("XXPermissions", "requesting " + missing);
        }
        // The real library accepts any context it can trace to an Activity, but this stub casts,
        // so any other context throws ClassCastException once a permission is missing.
        final ComponentActivity activity = (ComponentActivity) mContext;
        final AtomicReference<ActivityResultLauncher<String[]>> holder = new AtomicReference<>();
        holder.set(activity.getActivityResultRegistry().register(
                "XXPermissions#" + sNextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    holder.get().unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String p : all) {
                        Boolean r = result.get(p);
                        boolean ok = r != null ? r
                                : ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
                        (ok ? granted : denied).add(p);
                    }
                    if (!granted.isEmpty()) {
                        callback.onGranted(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        boolean never = true;
                        for (String p : denied) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                                never = false;
                            }
                        }
                        callback.onDenied(denied, never);
                    }
                }));
        holder.get().launch(missing.toArray(new String[0]));
    }
}
