/*
 * Declares a resource variant by its name and holds four path constants, all under one shared
 * prefix, for its UI, brand, language and privacy-dialog parts.
 */
package com.lanrato.riversdk.global.resource

import com.lanrato.riversdk.global.resources.Variant

class ConcreteVariant : Variant {
    companion object {
        const val UI_PATH = "/funtap/ui"
        const val BRAND_PATH = "/funtap/brand"
        const val LANGUAGE_PATH = "/funtap/language"
        const val PRIVACY_DIALOG_PATH = "/funtap/privacyDialog"
    }

    override fun getVariantName(): String {
        return "funtap"
    }
}
