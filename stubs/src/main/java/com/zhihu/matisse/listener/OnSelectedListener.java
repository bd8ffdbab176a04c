// Stand-in for Matisse's OnSelectedListener (not the real library).
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

@FunctionalInterface
public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
