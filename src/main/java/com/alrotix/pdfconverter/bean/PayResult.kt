/*
 * Builds three optional fields from a string map by matching exact key names; any keys other than
 * resultStatus, result and memo are ignored.
 */
package com.alrotix.pdfconverter.bean

import android.text.TextUtils

/**
 * 支付返回参数解析
 * @property resultStatus    返回码
 * @property result          返回结果
 * @property memo            返回描述信息
 */
class PayResult(rawResult:Map<String,String>) {

    var resultStatus:String? = null
        private set
    var result:String? = null
        private set
    var memo:String? = null
        private set

    init {
        // A key missing from the map leaves its field null, and the private setters mean these
        // fields are only ever assigned in this block.
        for (key in rawResult.keys) {
            if (TextUtils.equals(key,"resultStatus")) {
                resultStatus = rawResult[key]
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult[key]
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult[key]
            }
        }
    }
}
