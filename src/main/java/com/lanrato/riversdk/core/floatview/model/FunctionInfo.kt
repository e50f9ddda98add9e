/*
 * Float view (game helper) config from the server: whether the float view is on (sdk_state other
 * than "0"), its logo and background images, and the menu entries.
 */
package com.lanrato.riversdk.core.floatview.model

data class FunctionInfo(
    var sdk_state: String? = null,
    var sdk_icon: String? = null,
    var sdk_bg_url: String? = null,
    var sdk_url: String? = null,
    var function_lists: List<MenuFunctionInfo>? = null
)
