/*
 * An OkHttp interceptor that logs each call's request, its response or its failure as verbose
 * lines. Each line carries a six-character id, and nothing is logged for URLs containing
 * "webview_op/pull". A body is printed only when it looks like plain text and is not a stream or
 * multipart type. Gzip response bodies are inflated into a copy, and loginPwd values are blanked
 * in request bodies. Every message goes through logChunked, and the response is returned
 * unchanged, while failures are logged and then rethrown.
 */
package com.lanrato.riversdk.core.net.utils

import android.text.TextUtils
import android.util.Log
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import java.io.EOFException
import java.nio.charset.Charset
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.Connection
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import okio.Buffer
import okio.GzipSource

class RiverSuiteHelperInterceptor : Interceptor {

    private val tag = "RiverSDKOkHttp"

    /**
     * Messages of this length or longer are split. Each piece is wrapped with chunkSeparator, its
     * index, the total and a shared id, so the pieces can be put back together.
     */
    private val maxChunkLength = 3000

    private val chunkSeparator = "#$@#"

    private val utf8 = Charset.forName("UTF-8")

    /**
     * redactHeader replaces this set with a new copy instead of changing it, so the volatile
     * reference never points at a set in the middle of an update.
     */
    @Volatile
    private var redactedHeaders = emptySet<String>()

    /**
     * The id is the first six characters of the MD5 of the URL plus the start time. The request,
     * response and failure lines of one call therefore share it.
     */
    private fun requestId(request: Request, startNs: Long): String {
        return MD5Util.getMd5("${request.url().toString()}$startNs").substring(0, 6)
    }

    /**
     * For example, "a=1&loginPwd=secret&b=2" becomes "a=1&loginPwd=&b=2". The group stops at
     * the first "&" or at the end of the body.
     */
    private fun maskPassword(bodyString: String): String {
        val compile = Pattern.compile("loginPwd=([^&]*)")
        val matcher = compile.matcher(bodyString)
        var masked = bodyString
        while (matcher.find()) {
            var loginPwd = matcher.group(1)
            if (!TextUtils.isEmpty(loginPwd)) {
                loginPwd = "loginPwd=${loginPwd}"
                masked = masked.replace(loginPwd, "loginPwd=")
            }
        }
        return masked
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // startNs is taken before proceed, so tookMs covers the whole downstream chain.
        val startNs = System.nanoTime()
        val requestId = requestId(request, startNs)
        val connection = chain.connection()
        try {
            val url = request.url().url().toString()
            if (!url.contains("webview_op/pull")) {
                logRequest(request, requestId, connection)
            }
            val response = chain.proceed(request)
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            if (!url.contains("webview_op/pull")) {
                logResponse(response, requestId, tookMs)
            }
            return response
        } catch (e: Exception) {
            logFailure(request, requestId, connection, e)
            throw e
        }
    }

    /**
     * The check is a substring match on the full media type. For example,
     * "application/octet-stream" and "multipart/form-data; boundary=x" count as binary, and null
     * does not.
     */
    fun isBinaryContentType(type: MediaType?): Boolean {
        return type?.let {
            var temType = type.toString()
            if (temType.contains("stream") || temType.contains("multipart/form-data")) {
                return true
            }
            return false
        } == true
    }

    /**
     * Decodes up to 16 code points from a copy of the first 64 bytes, so the caller's buffer is
     * not consumed. Any control character other than whitespace marks the body as binary, and a
     * cut-off UTF-8 sequence does the same.
     */
    fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size() < 64) buffer.size() else 64L
            buffer.copyTo(prefix, 0, byteCount)
            var i = 0
            while (i < 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    fun redactHeader(name: String) {
        val newRedactedHeaders = TreeSet(String.CASE_INSENSITIVE_ORDER)
        newRedactedHeaders.addAll(redactedHeaders)
        newRedactedHeaders.add(name)
        redactedHeaders = newRedactedHeaders
    }

    private fun logRequest(request: Request, requestId: String, connection: Connection?) {
        val requestBody = request.body()
        val logStr = StringBuilder("RVRequest")
        logStr.append(" rid:${requestId}")
        logStr.append(" url:${request.url().toString()}")
        logStr.append(" params:")
        if (requestBody != null) {
            val headers = request.headers()
            // When Content-Encoding is anything other than identity or gzip, no parameters are
            // logged.
            if (hasEncodedBody(headers)) {
            } else {
                val contentTypeHeader = request.header("Content-Type")
                    ?: requestBody.contentType()?.toString() ?: ""
                // Multipart requests return before logChunked, so nothing at all is logged for
                // them.
                if (contentTypeHeader.contains("multipart/form-data") ) {
                    return
                }
                val buffer = Buffer()
                // The body is written into a local buffer only for logging. The same request
                // object is passed to proceed afterwards.
                requestBody.writeTo(buffer)

                var charset = utf8
                val contentType = requestBody.contentType()
                val isBinaryContent = isBinaryContentType(contentType)
                contentType?.let {
                    charset = contentType.charset(utf8)!!
                }
                if (isPlaintext(buffer) && !isBinaryContent) { // 判断是否为二进制数据
                    var bodyStr = buffer.readString(charset)
                    try {
                        bodyStr = maskPassword(bodyStr)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    logStr.append(bodyStr)
                }
            }
        }

        logChunked(msg = logStr.toString())
    }

    private fun logResponse(response: Response, requestId: String, tookMs: Long): Response {
        val builder = response.newBuilder()
        // Logging reads from this body's source, but the original response object is what gets
        // returned.
        val clone = builder.build()
        val responseBody = clone.body()!!
        val contentLength = responseBody.contentLength()
        val logStr = StringBuilder("RVResponseOK")
        logStr.append(" rid:")
        logStr.append(requestId)
        logStr.append(" url:")
        logStr.append(clone.request().url().toString())
        logStr.append(" params:")
        if (!HttpHeaders.hasBody(clone)) {
        } else {
            val headers = clone.headers()
            if (hasEncodedBody(headers)) {
            } else {
                val source = responseBody.source()
                // Asking for Long.MAX_VALUE bytes buffers the whole body inside the source.
                // Reading a clone later leaves those bytes for the caller.
                source.request(Long.MAX_VALUE)
                var buffer = source.buffer()

                var gzippedLength: Long? = null
                // Inflation works on a clone, so the source's buffer stays compressed for the
                // caller. gzippedLength only records the compressed size.
                if ("gzip".equals(headers.get("Content-Encoding"), ignoreCase = true)) {
                    gzippedLength = buffer.size()
                    var gzippedResponseBody: GzipSource? = null
                    try {
                        gzippedResponseBody = GzipSource(buffer.clone())
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    } catch (e: Throwable) {
                        // The GzipSource is closed on failure before rethrowing. On the normal
                        // path it is closed after the copy.
                        gzippedResponseBody?.close()
                        throw e
                    }
                    gzippedResponseBody?.close()
                }

                var charset:Charset? = utf8
                val contentType = responseBody.contentType()
                val isBinaryContent = isBinaryContentType(contentType)
                contentType?.let {
                    charset = contentType.charset(utf8)!!
                }
                if (isBinaryContent) {
                } else if (!isPlaintext(buffer)) {
                } else if (contentLength != 0L) {
                    //复制，防止嵌套读
                    val bodyStr = buffer.clone().readString(charset)
                    logStr.append(bodyStr)
                }
            }
        }
        logChunked(msg = logStr.toString())
        return response
    }

    private fun logFailure(request: Request, requestId: String, connection: Connection?, e: Exception) {
        val logStr = StringBuilder("RVResponseFailed").append(" rid:").append(requestId)
        logStr.append(" url:").append(request.url().toString())
        logStr.append(" msg:").append(e)
        logChunked(msg = logStr.toString())
    }

    private fun hasEncodedBody(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding") ?: return false
        // Gzip counts as loggable because logResponse inflates it, and identity is already plain.
        return !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
    }

    /**
     * For example, 7000 characters give totalChunk 3: pieces 1 and 2 hold 3000 characters each,
     * and piece 3 holds 1000. Messages under 3000 characters are logged as they are. Exactly 3000
     * characters give one wrapped piece, tagged 1-1.
     */
    private fun logChunked(msg:String) {
        val length = msg.length
        var totalChunk = length/maxChunkLength
        if (totalChunk > 0) {
            if(length % maxChunkLength != 0) totalChunk += 1
            var chunkPosition = 0
            // The chunk id is hashed from the message and the current time, so all pieces of one
            // message share it.
            val chunkId = MD5Util.getMd5("$msg${CommonUtils.getSystemTimeMillis()}").substring(0, 6)
            while (chunkPosition < totalChunk - 1) {
                var strChunk = msg.substring(chunkPosition * maxChunkLength, (chunkPosition + 1) * maxChunkLength)
                LogHelper.net(Log.VERBOSE, tag, "$chunkSeparator-$strChunk-${chunkPosition + 1}-$totalChunk-$chunkId-$chunkSeparator")
                chunkPosition += 1
            }
            // With totalChunk rounded up, this condition holds whenever there are chunks. It logs
            // the last, possibly shorter, piece.
            if (maxChunkLength * (totalChunk - 1) < length ) {
                val strChunk = msg.substring(maxChunkLength * (totalChunk - 1), length)
                LogHelper.net(
                    Log.VERBOSE,
                    tag,
                    "$chunkSeparator-$strChunk-$totalChunk-$totalChunk-$chunkId-$chunkSeparator"
                )
            }
        }else{
            LogHelper.net(Log.VERBOSE, tag, msg)
        }
    }
}
