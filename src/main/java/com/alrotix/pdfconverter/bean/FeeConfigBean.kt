/*
 * Immutable record of an id plus four integer fee values, one per membership period.
 */
package com.alrotix.pdfconverter.bean

data class FeeConfigBean(
        val id:Int,
        val fee_mon:Int,            // 一个月会员价格
        val fee_year:Int,           // 一年会员价格
        val fee_year3:Int,          // 三年会员价格
        val fee_single:Int)         // 单次会员价格
