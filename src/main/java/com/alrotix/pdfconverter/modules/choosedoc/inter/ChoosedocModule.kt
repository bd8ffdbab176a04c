/*
 * Model contract that scans files of an integer type and reports through an OnScanListener.
 */
package com.alrotix.pdfconverter.modules.choosedoc.inter

import android.content.Context

interface ChoosedocModule {
    fun scanfile(type: Int,context: Context,onScanListener: ChoosedocPresenter.OnScanListener)
}
