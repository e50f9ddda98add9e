/*
 * Reply handed to a page's JS callback as JSON: a payload, a status ("1" ok, "0" failed) and a
 * message.
 */
package com.lanrato.riversdk.global.webview.model

data class JSParams(val data: Any?, val status: String, val msg: String?)
