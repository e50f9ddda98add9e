package com.lanrato.riversdk.core.diagnosis.net.http

import android.content.Context
import com.lanrato.riversdk.common.utils.NetUtil
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * description：管理http
 */
object HttpManager : DiagnosisTask {

    /**
     * A single shared listener; a later setOnHttpListener call replaces the earlier one.
     */
    private var httpListener: OnHttpListener? = null

    private fun httpDetect(context: Context, requestUrl: String) {
        var responseCode: Int
        var header: Map<String, List<String>>?
        var inputStream: InputStream?
        var requestTime: Long
        var requestContentLength: Int
        var errorMessage: String
        // The start time is taken before the URL is parsed, so failures report the time spent
        // until the exception.
        val requestStartTime = System.currentTimeMillis()
        var conn: HttpURLConnection? = null
        try {
            val url = URL(requestUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.readTimeout = 20000
            conn.requestMethod = "GET"
            responseCode = conn.responseCode
            header = conn.headerFields
            inputStream = if (responseCode >= 400) conn.errorStream else conn.inputStream
            // The request time covers connecting, the status line, the headers and opening the
            // body stream; the body is only opened and closed, never read.
            requestTime = System.currentTimeMillis() - requestStartTime
            inputStream?.close()
            requestContentLength = conn.contentLength
            errorMessage = "ok"
            listener(Result(
                requestUrl,
                responseCode,
                header,
                requestTime.toInt(),
                errorMessage,
                requestContentLength
            ).encode())
        } catch (e: IOException) {
            // Any IOException, including a malformed URL from a bad sld, yields code -1, no
            // headers, length 0 and the exception message, or an empty string when it has none.
            e.printStackTrace()
            responseCode = -1
            header = null
            requestTime = System.currentTimeMillis() - requestStartTime
            requestContentLength = 0
            errorMessage = if (e.message == null) {
                ""
            } else e.message!!
            listener(Result(
                requestUrl,
                responseCode,
                header,
                requestTime.toInt(),
                errorMessage,
                requestContentLength
            ).encode())
        } finally {
            conn?.disconnect()
        }
    }

    override fun detect(context: Context) {
        if (NetUtil.hasNetwork(context)) {
            listener(getTaskTag())
            val sld = HostDRManager.getInstance().sld
            // With no sld no request is made, so only the tag line is logged.
            sld?.let {
                val defDomain = "https://www.$it"
                httpDetect(context, defDomain)
            }
        }
    }

    override fun getTaskTag() = "---------- Http Task ----------"

    private fun listener(log: String) {
        // A newline is added after each message, so an encoded Result, which already ends in one,
        // is followed by a blank line.
        httpListener?.onHttpLog(log + "\n")
    }

    fun setOnHttpListener(listener: OnHttpListener?) {
        this.httpListener = listener
    }

    interface OnHttpListener {
        fun onHttpLog(message: String?)
    }

    class Result(
        private val url: String,
        val code: Int,
        val headers: Map<String, List<String>>?,
        val duration: Int,
        private val errorMessage: String,
        private val contentLength: Int
    ) {
        fun encode(): String {
            val log = StringBuilder()
            log.append("method:\t" + "http" + "\n")
            log.append("url:\t" + url + "\n")
            log.append("requestTime:\t" + duration + "\n")
            log.append("httpCode:\t" + code + "\n")
            log.append("contentLength:\t" + contentLength + "\n")
            log.append("errorMessage:\t" + errorMessage + "\n")
            log.append("headers:" + "\n")
            if (headers != null) {
                for ((k, v) in headers) {
                    // 状态行的key为空
                    if (k.isNullOrEmpty()) {
                        log.append("\t-:\t" + v[0] + "\n")
                    } else {
                        log.append("\t" + k + ":\t" + v[0] + "\n")
                    }
                }
            }
            return log.toString()
        }
    }

}
