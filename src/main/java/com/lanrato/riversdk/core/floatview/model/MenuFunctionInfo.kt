/*
 * One entry of the float view menu: its config id, name (default text and by app language), icon,
 * type and how it opens (with the link it forwards to), and whether it shows a red point ("1").
 */
package com.lanrato.riversdk.core.floatview.model

data class MenuFunctionInfo(
    var FUNCTION_CONFIG_ID: String? = null,
    var FUNCTION_NAME: String? = null,
    var FUNCTION_LANG_NAME_CHOOSE: String? = null,
    var FUNCTION_LANG_NAME: Map<String, String>? = null,
    var FUNCTION_ICON: String? = null,
    var FUNCTION_TYPE: String? = null,
    var FUNCTION_OPEN: String? = null,
    var FORWARD_LINK: String? = null,
    var HAS_RED_POINT: String? = null
)
