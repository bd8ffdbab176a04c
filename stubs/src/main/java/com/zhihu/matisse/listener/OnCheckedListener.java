// Stand-in for Matisse's OnCheckedListener (not the real library).
package com.zhihu.matisse.listener;

@FunctionalInterface
public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
