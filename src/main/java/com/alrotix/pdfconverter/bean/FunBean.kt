package com.alrotix.pdfconverter.bean

/**
 * @des   : 主功能列表
 */

/**
 *  @param funres 主功能图片资源id
 *  @param funname 主功能名称
 */
data class FunBean(
        var funres:Int,
        var funname:String
)
