// Stand-in for Matisse (not the real library): picks images through the system's picker
// (ACTION_GET_CONTENT) and turns its answer into file paths, applying the chosen types, filters and
// the selection limit.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    // The spec of the last forResult and the application context remembered at from().
    static SelectionCreator sSpec;
    private static Context sAppContext;

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        sAppContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    /** Paths of the picked images that pass the spec (an ArrayList). */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        SelectionCreator spec = sSpec;
        Context context = sAppContext;
        // The real Matisse reads the paths from the result intent's extras, but this stub rebuilds
        // them from the picker's uris using the static spec and context, so it gives an empty list
        // unless from and forResult ran in this process.
        if (data == null || spec == null || context == null) {
            return paths;
        }
        List<Uri> picked = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                picked.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        ContentResolver resolver = context.getContentResolver();
        List<Uri> uris = new ArrayList<>();
        for (Uri uri : picked) {
            // Picks past maxSelectable are dropped silently here, while the real picker stops the
            // user from selecting them.
            if (uri == null || paths.size() >= spec.maxSelectable) {
                continue;
            }
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : dataColumn(resolver, uri);
            MimeType type = MimeType.find(resolver.getType(uri), path != null ? path : uri.getPath());
            if (type == null || !spec.mimeTypes.contains(type)) {
                continue;
            }
            if (path == null || !new File(path).canRead()) {
                path = copyToCache(context, uri, type);
                if (path == null) {
                    continue;
                }
            }
            Item item = new Item(uri, type.toString(), new File(path).length());
            IncapableCause cause = null;
            for (Filter filter : spec.filters) {
                cause = filter.filter(context, item);
                if (cause != null) {
                    break;
                }
            }
            if (cause != null) {
                IncapableCause.handleCause(context, cause);
                continue;
            }
            uris.add(uri);
            paths.add(path);
        }
        // This runs once after picking, whereas the real library calls the listener on each change
        // of selection inside its picker.
        if (spec.onSelectedListener != null) {
            spec.onSelectedListener.onSelected(uris, paths);
        }
        return paths;
    }

    // The file path MediaStore keeps for the uri, or null.
    private static String dataColumn(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                return c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            // providers without a _data column refuse the query
        }
        return null;
    }

    // Copies the uri's content into the cache dir; the path, or null on failure.
    private static String copyToCache(Context context, Uri uri, MimeType type) {
        File dir = new File(context.getCacheDir(), "matisse");
        dir.mkdirs();
        File out = new File(dir, "img_" + Integer.toHexString(uri.toString().hashCode()) + "." + type.extension());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }
}
