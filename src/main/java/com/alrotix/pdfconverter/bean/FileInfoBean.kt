package com.alrotix.pdfconverter.bean

/**
 * 文件信息
 *  @param filename 显示文件名
 *  @param path 文件路劲
 *  @param type 文件分类
 *  @param filesize 文件大小
 *  @param createtime 创建时间
 */

data class FileInfoBean(
        var path: String,
        var filename: String,
        var createtime: Long,
        var filesize: Long,
        var type: Int
)
