/*
 * View contract that receives the list of files a scan found.
 */
package com.alrotix.pdfconverter.modules.choosedoc.inter

import com.alrotix.pdfconverter.bean.FileInfoBean

interface ChoosedocView {
    fun onScanfileresult(addfileList : ArrayList<FileInfoBean>)
}
