/*
 * Twitter settings from the cloud settings: the consumer key and secret, and the login type
 * (2: log in through the web page, otherwise through the Twitter SDK).
 */
package com.lanrato.riversdk.core.cloudsettings

data class TwitterSettings(var consumerKey: String?,
                           var consumerSecret: String?,
                           var twLoginType: Int)
