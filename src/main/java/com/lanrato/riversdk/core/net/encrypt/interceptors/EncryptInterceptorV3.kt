/*
 * Encrypts the form parameters of qualifying requests and decrypts the matching responses, using a
 * BaseEncryptService for every decision and for the crypto. The request passes through unchanged
 * at each early exit: no form params, needEncrypt false, no key, or encryptV3 reporting that
 * nothing was encrypted. Otherwise the result's headers are added and its params are sent as a new
 * POST form body. The same key string is then given to decryptV3 to turn the response text back
 * into plain text.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors

import android.text.TextUtils
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService
import com.lanrato.riversdk.core.net.encrypt.services.headersTpMap
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

class EncryptInterceptorV3 (encryptService: BaseEncryptService) : EncryptInterceptor(encryptService){
    /**
     * Kept as a field so intercept can reach the V3 methods that BaseEncryptService declares.
     */
    private val encryptService: BaseEncryptService = encryptService
    private  val tag:String = "EncryptInterceptorV3"
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val httpMethod = request.method()
        val urlString = url.toString()
        val host = url.host()
        val requestPath: String = url.encodedPath()
        val params: Map<String, String> = getRequestParams(request.body())
        val requestHeaders: Headers = request.headers()
        val headerMap = requestHeaders.headersTpMap()
        // Checked before the service is consulted, so requests without form params never reach
        // needEncrypt or key generation.
        if (params.isEmpty()) {
            return chain.proceed(request)
        }
        if (!encryptService.needEncrypt(urlString, httpMethod, headerMap)) {
            return chain.proceed(request)
        }
        // This one key is reused below for both encryptV3 and decryptV3. A null or empty key sends
        // the original request.
        val encryptAESKey: String? = encryptService.generateEncryptKey(urlString, httpMethod, headerMap)
        if (encryptAESKey.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        val encryptResult: EncryptedResult = encryptService.encryptV3(
            urlString,
            host,
            requestPath,
            httpMethod,
            encryptAESKey,
            params,
            headerMap
        )!!
        // When encrypted is false, the original request is sent and its response is not decrypted.
        if (!encryptResult.encrypted) {
            return chain.proceed(request)
        }

        val newRequestBuilder = request.newBuilder()
        encryptResult.headers?.let {
            addExtraHeaders(
                newRequestBuilder, it
            )
        }
        // The body is always sent as POST, whatever the original method was. It carries the
        // service's params instead of the original ones.
        val newRequest = newRequestBuilder.post(createNewFormBody(encryptResult.params)).build()

        val response = chain.proceed(newRequest)
        val body = response.body()

        // string() consumes the body stream, so every return path after this point must rebuild
        // the response with a fresh body.
        val responseBody = body?.string() ?: ""
        if (TextUtils.isEmpty(responseBody)) {
            return response.newBuilder().body(ResponseBody.create(body?.contentType(), responseBody)).build()
        }

        val decryptBody = encryptService.decryptV3(
            urlString,
            host,
            requestPath,
            httpMethod,
            encryptAESKey,
            responseBody
        )

        // The server's content type is replaced with text/plain for the decrypted text.
        val decryptedResponseBody: ResponseBody = ResponseBody.create(
                MediaType.get("text/plain"), decryptBody!!
            )
        return response.newBuilder().body(decryptedResponseBody).build()
    }

}
