/*
 * Facebook settings: the app id and client token (filled from local config by SDKInformation)
 * and the login type from the cloud settings (2: log in through the web page, otherwise through
 * the Facebook SDK).
 */
package com.lanrato.riversdk.core.cloudsettings

data class FacebookSettings(var fbAppId: String?,
                            var clientToken: String?,
                            var fbLoginType: Int)
