// Stand-in for Matisse's Filter (not the real library): a rule that can refuse a picked image.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    public static final int MIN = 0;
    public static final int MAX = Integer.MAX_VALUE;
    public static final int K = 1024;

    /** The types this filter checks. */
    protected abstract Set<MimeType> constraintTypes();

    /** null to accept the item, else why it is refused. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item's type is one of constraintTypes(). */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type != null && item != null && type.toString().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
