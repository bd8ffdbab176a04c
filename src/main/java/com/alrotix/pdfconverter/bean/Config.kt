/*
 * Callers read these values directly. PreviewActivity uses JWT and EXCEL_SETTING as storage keys,
 * PDFCONVERT_URL for each conversion request, the DOCUMENT_TYPE codes to pick paths and
 * extensions, and the status strings to read responses. The URL getters re-read their system
 * property on every access, so a change applies to the next request built. deleteDuration and
 * FEE_CONFIG are the only mutable members.
 */
package com.alrotix.pdfconverter.bean

/**
 * 全局配置：MMKV键、第三方平台参数、服务器地址、文件类型与状态常量
 */
object Config {
    //MMKV键
    const val ISSHOWPRIVACY = "isshowprivacy"
    const val VERSIONCODE = "versioncode"
    const val ISLOGIN = "islogin"
    const val REG_TYPE = "reg_type"
    const val USERNAME = "username"
    const val NICKNAME = "nickname"
    const val JWT = "jwt"
    const val HEAD_IMAGE_URL = "head_image_url"
    const val EXCEL_SETTING = "excel_setting"

    //第三方平台参数
    const val WECHAT_APP_ID = "wx0a1c2e3pdfconv01"
    const val WECHAT_SECRET = "pdfconverter-wechat-secret"
    const val QQ_APP_ID = "1190000001"
    //FileProvider的authorities，与Manifest一致
    const val APP_AUTHORITIES = "com.alrotix.pdfconverter.fileprovider"

    /**
     * Server base URLs come from the system properties pdfconverter.vip_url and
     * pdfconverter.convert_url, so a run points them at its own server; both default to this machine.
     */
    val VIP_URL: String
        get() = System.getProperty("pdfconverter.vip_url", "http://localhost:8080/")
    val PDFCONVERT_URL: String
        get() = System.getProperty("pdfconverter.convert_url", "http://localhost:8080/")
    //微信开放平台接口地址，系统属性pdfconverter.wechat_url可指向别处
    val WECHAT_API_URL: String
        get() = System.getProperty("pdfconverter.wechat_url", "https://api.weixin.qq.com/")

    //注销等待天数
    var deleteDuration: Int = 15
    //会员价格配置，登录后赋值
    var FEE_CONFIG: MutableList<FeeConfigBean>? = null

    //文件类型，FileAdapter按此顺序取图标
    const val DOCUMENT_TYPE_PDF = 0
    /**
     * These codes also travel as the srctype and dsttype Intent extras, where dsttype -1 means no
     * target.
     */
    const val DOCUMENT_TYPE_Word = 1
    const val DOCUMENT_TYPE_Excel = 2
    const val DOCUMENT_TYPE_TXT = 3
    const val DOCUMENT_TYPE_HTML = 4
    const val DOCUMENT_TYPE_PPT = 5
    const val DOCUMENT_TYPE_IMAGE = 6

    //注册类型
    const val REG_TYPE_MOBILE = 1
    const val REG_TYPE_QQ = 2
    const val REG_TYPE_WECHAT = 3

    //转换服务器的状态
    const val STATE_SUCCESS = "success"
    /**
     * STATE_* are compared with ConvertFileResponseWrapper.status; TRANS_STATE_* are compared with
     * the polled StatusData.status in getTransStatus.
     */
    const val STATE_FAIL = "fail"
    const val TRANS_STATE_STARTED = "started"
    const val TRANS_STATE_SUCCESS = "finished"
}
