/*
 * Holds responses whose payload is a string map. The superclass takes netError before the payload,
 * so the arguments are reordered.
 */
package com.lanrato.riversdk.global.coroutine

/**
 * 请求结果参数为 Map<String, String> 的服务请求响应结果承载
 */
class MapServerResponse: ServerResponse<Map<String, String>> {

    constructor(code : Int, msg: String, params: Map<String, String>?, netError: Boolean = false) :
            super(code, msg, netError, params)

    /**
     * Form with no payload that passes null for params.
     */
    constructor(code: Int, msg: String, netError: Boolean = false) : this(code, msg, null, netError)

}
