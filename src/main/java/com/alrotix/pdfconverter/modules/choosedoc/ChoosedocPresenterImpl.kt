/*
 * Connects ChooseDocActivity's view to ChoosedocModuleImpl. scan() forwards the request with
 * itself as the listener, and scanresult passes the list on to the view while one is attached.
 * unAttachView drops the view and cancels the module's subscriptions, so scans that finish later
 * reach nobody.
 */
package com.alrotix.pdfconverter.modules.choosedoc

import android.content.Context

import com.alrotix.pdfconverter.bean.FileInfoBean
import com.alrotix.pdfconverter.modules.choosedoc.inter.ChoosedocPresenter
import com.alrotix.pdfconverter.modules.choosedoc.inter.ChoosedocView

class ChoosedocPresenterImpl(chooseView: ChoosedocView?) : ChoosedocPresenter,
    ChoosedocPresenter.OnScanListener {
    var chooseView: ChoosedocView? = chooseView
    val choosedocModule: ChoosedocModuleImpl

    init {
        choosedocModule = ChoosedocModuleImpl()
    }

    override fun scan(type: Int, context: Context) {
        choosedocModule.scanfile(type,context,this)
    }

    override fun unAttachView() {
        chooseView = null
        choosedocModule.cancel()
    }

    override fun scanresult(addfileList: ArrayList<FileInfoBean>) {
        if (chooseView != null) {
            chooseView!!.onScanfileresult(addfileList)
        }

    }
}
