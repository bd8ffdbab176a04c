/*
 * Presenter contract: scan searches by type, unAttachView detaches the view, and OnScanListener
 * returns the found files.
 */
package com.alrotix.pdfconverter.modules.choosedoc.inter

import android.content.Context

import com.alrotix.pdfconverter.bean.FileInfoBean

interface ChoosedocPresenter {
    fun scan(type: Int,context: Context)
    fun unAttachView()
    interface OnScanListener {
        fun scanresult(addfileList : ArrayList<FileInfoBean>)
    }
}
