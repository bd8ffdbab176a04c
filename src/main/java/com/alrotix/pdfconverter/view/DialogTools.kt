/*
 * Builds a LoadingDialog for a message; a null context throws NullPointerException.
 */
package com.alrotix.pdfconverter.view

import android.content.Context

fun createLoadingDialog(context: Context?, msg: String?): LoadingDialog = LoadingDialog(context!!, msg)
