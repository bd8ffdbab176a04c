// Stand-in for Matisse's IncapableCause (not the real library): why a filter refused an image.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

public class IncapableCause {
    public static final int TOAST = 0x00;
    public static final int DIALOG = 0x01;
    public static final int NONE = 0x02;

    private final int mForm;
    private final String mMessage;

    public IncapableCause(int form, String message) {
        mForm = form;
        mMessage = message;
    }

    /** Shows the message as a toast (a dialog cause too: the system picker is already closed). */
    public static void handleCause(Context context, IncapableCause cause) {
        if (cause != null && cause.mForm != NONE && cause.mMessage != null) {
            Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
