/*
 * Implements ResultCallback with empty bodies, so every success, error or failure passed to it is
 * dropped without effect.
 */
package com.lanrato.riversdk.global.login.manager.impl

import com.lanrato.riversdk.core.callback.ResultCallback

/**
 * Callback that ignores every result.
 */
class IgnoreResultCallback : ResultCallback<MutableMap<String, String>> {
    override fun onSuccess(statusCode: Int, params: MutableMap<String, String>) {
    }

    override fun onError(statusCode: Int, msg: String) {
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
    }
}
