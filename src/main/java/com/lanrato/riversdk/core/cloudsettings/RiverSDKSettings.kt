/*
 * Holds one bundle of SDK setting values as a mutable data class with no logic of its own. Every
 * flag, id, path and expiry time stays a raw nullable string, and two values are string lists.
 * Consuming code must parse them and treat a missing value as null.
 */
package com.lanrato.riversdk.core.cloudsettings

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * None of the thirty parameters has a default, so construction must pass every value, nulls
 * included. As a data class, its equals, hashCode, copy and componentN follow this parameter
 * order, so reordering a field shifts positional and destructuring callers. All properties are
 * var, so anyone holding the instance can change it in place.
 */
data class RiverSDKSettings(var allowCloseLoginView: String?,
                            var showSDKLoginCloseBtn: String?,
                            var showSDKLogo: String?,
                            var showBillingErrorDialog: String?,
                            var openSDKUpdate: String?,
                            var showNotificationDialog: String?,
                            var userMode: String?,
                            var appLanguage: String?,
                            var thirdLoginList: List<String>?,
                            var phoneAreaCodeList: List<String>?,
                            var showPreLoginView: String?,
                            var showWelcomeDialog: String?,
                            var playPointsProductIds: String?,
                            var giftCardProductIds: String?,
                            var preRegisterProductId: String?,
                            var koreaAgeLevel: String?,
                            var brandTLD: String?,
                            var brandSLD: String?,
                            var userCenterTag: String?,
                            var reportEventBlockUrlPaths: String?,
                            var reportEventAllowUrlPaths: String?,
                            var collectPPAction: String?,
                            var securityLevel: String?,
                            var purchaseMode: String?,
                            var openProductCache: String?,
                            var productMemoCacheExpiredTime: String?,
                            var productFileCacheExpiredTime: String?,
                            var sdkUseParamsEncrypt: String?,
                            var sdkIAAConfig: String?,
                            var sdkFpConfig: String?) : BaseEntityInterface
