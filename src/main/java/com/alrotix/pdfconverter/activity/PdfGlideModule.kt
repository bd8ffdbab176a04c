package com.alrotix.pdfconverter.activity

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide注解处理器据此在本包生成GlideApp
 */
@GlideModule
class PdfGlideModule : AppGlideModule() {
    // 不解析Manifest中的旧版GlideModule
    override fun isManifestParsingEnabled(): Boolean = false
}
