// Stand-in for the XXPermissions library's OnPermissionCallback (not the real library).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some (all == true: every) asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were refused; never == true when none of them may be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
