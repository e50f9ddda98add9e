/*
 * Looks up variant-specific resource providers through RiverRouter. A Variant instance is created
 * by reflection and cached, and its name forms the first segment of each route path. Every getter
 * navigates to its path and casts the result. When the route yields nothing of the expected type,
 * the getter falls back to a default implementation, so callers always receive a usable adapter or
 * provider.
 */
package com.lanrato.riversdk.global.utils

import com.lanrato.riversdk.common.utils.ReflectUtil
import com.lanrato.riversdk.global.resources.BrandAdapter
import com.lanrato.riversdk.global.resources.DefaultBrandAdapter
import com.lanrato.riversdk.global.resources.DefaultLanguageAdapter
import com.lanrato.riversdk.global.resources.DefaultPrivacyDialogProvider
import com.lanrato.riversdk.global.resources.DefaultUIAdapter
import com.lanrato.riversdk.global.resources.LanguageAdapter
import com.lanrato.riversdk.global.resources.PrivacyDialogProvider
import com.lanrato.riversdk.global.resources.UIAdapter
import com.lanrato.riversdk.global.resources.Variant
import com.lanrato.riversdk.router.RiverRouter
import kotlin.jvm.JvmStatic

/**
 * Description : 路由工具类
 */
object RouterUtils {

    /**
     * Filled by getVariant only when the reflective lookup returns a Variant.
     */
    private var cachedVariant: Variant? = null

    @JvmStatic
    fun getPrivacyDialogPath(): String{
        // Example: a variant named "v1" gives "/v1/privacyDialog". With no variant, StringBuilder
        // appends the text "null", giving "/null/privacyDialog".
        val path = StringBuilder("/")
            .append(getVariant()?.getVariantName())
            .append("/privacyDialog")
            .toString()
        return path
    }

    fun getLanguagePath(): String{
        val path = StringBuilder("/")
            .append(getVariant()?.getVariantName())
            .append("/language")
            .toString()
        return path
    }

    fun getBrandPath(): String{
        val path = StringBuilder("/")
            .append(getVariant()?.getVariantName())
            .append("/brand")
            .toString()
        return path
    }

    fun getUIPath(): String{
        val path = StringBuilder("/")
            .append(getVariant()?.getVariantName())
            .append("/ui")
            .toString()
        return path
    }

    fun getLanguageAdapter(): LanguageAdapter{
        val adapter = RiverRouter.getInstance()
            .build(getLanguagePath())
            .navigation()
        // as? turns both a null navigation result and an object of another type into the default
        // adapter; the other getters below follow the same rule.
        return adapter as? LanguageAdapter ?: DefaultLanguageAdapter()
    }

    /**
     * 获取隐私协议弹框提供类
     */
    fun getPrivacyDialogProvider(): PrivacyDialogProvider {
        val provider = RiverRouter.getInstance()
            .build(getPrivacyDialogPath())
            .navigation()
        return provider as? PrivacyDialogProvider ?: DefaultPrivacyDialogProvider()
    }

    fun getBrandAdapter(): BrandAdapter{
        val adapter = RiverRouter.getInstance()
            .build(getBrandPath())
            .navigation()
        return adapter as? BrandAdapter ?: DefaultBrandAdapter()
    }

    fun getUIAdapter(): UIAdapter{
        val adapter = RiverRouter.getInstance()
            .build(getUIPath())
            .navigation()
        return adapter as? UIAdapter ?: DefaultUIAdapter()
    }

    fun getVariant(): Variant?{
        // A failed lookup leaves the cache null, so the reflective lookup is retried on every call
        // until it returns a Variant.
        if (cachedVariant == null) {
            cachedVariant = ReflectUtil.getObject(
                Variant.CONCRETE_VARIANT
            ) as? Variant
        }
        return cachedVariant
    }
}
