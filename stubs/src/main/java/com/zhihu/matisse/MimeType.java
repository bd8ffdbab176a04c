// Stand-in for Matisse's MimeType (not the real library): the image types the picker can hand back.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp");

    private final String mMimeTypeName;
    private final String[] mExtensions;

    MimeType(String mimeTypeName, String... extensions) {
        mMimeTypeName = mimeTypeName;
        mExtensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }

    String extension() {
        return mExtensions[0];
    }

    /** The type named by mime, else the one whose extension ends path; null if none. */
    static MimeType find(String mime, String path) {
        for (MimeType t : values()) {
            if (t.mMimeTypeName.equalsIgnoreCase(mime)) {
                return t;
            }
        }
        if (path != null) {
            String lower = path.toLowerCase(Locale.ROOT);
            for (MimeType t : values()) {
                for (String ext : t.mExtensions) {
                    if (lower.endsWith("." + ext)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }
}
