/*
 * Holds responses whose payload is a JSONObject. The payload can be null, and netError defaults to
 * false.
 */
package com.lanrato.riversdk.global.coroutine

import org.json.JSONObject

/**
 * 针对请求返回数据为 JSONObject 的响应结果承载
 */
class JsonServerResponse : ServerResponse<JSONObject> {

    constructor(code: Int, msg: String, data: JSONObject?, netError: Boolean = false) :
            super(code, msg, netError, data)

    /**
     * Form with no payload that passes null as data, for results that carry only a code and a
     * message.
     */
    constructor(code: Int, msg: String, netError: Boolean = false) : this(code, msg, null, netError)

}
