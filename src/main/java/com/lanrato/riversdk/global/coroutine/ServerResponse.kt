/*
 * Holds a request's status code, message, network-error flag and optional payload; only code 1
 * counts as success.
 */
package com.lanrato.riversdk.global.coroutine

/**
 * 服务器响应参数
 */
open class ServerResponse<T>(val code : Int, val msg: String, val netError: Boolean, val data: T?) {

    /**
     * 本次接口请求结果是否为成功
     */
     fun isSuccess(): Boolean{
        return this.code == 1
    }

}
