package com.alrotix.pdfconverter.base

import android.app.Application

/**
 * Application基类
 */
open class BaseApplication : Application()
