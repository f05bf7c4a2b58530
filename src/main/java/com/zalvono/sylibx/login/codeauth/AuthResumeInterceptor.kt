/*
 * Retries a request once after re-establishing the session, when a successful HTTP response
 * carries a JSON error of session timeout or SID not found. Other responses pass through, but a
 * JSON body is read into a string and parsed as BaseVo. Then either the session is resumed and the
 * request is re-sent, or a response is rebuilt from that string.
 */
package com.zalvono.sylibx.login.codeauth

import android.util.Log
import com.google.gson.Gson
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.securesignin.core.webapi.AppWebApiErrorCode
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Resume session request when sid timeout / not found
 */
internal class AuthResumeInterceptor(
    private val conn: ConnectionManager,
    private val account: String,
    private val noise: NoiseData,
    private val sessionType: String
) : Interceptor, LogInterface {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // HTTP-level failures are returned untouched; only successful responses are checked for
        // errors carried in the body.
        return if (response.isSuccessful.not()) {
            response
        } else {
            val mediaType = response.body?.contentType()
            // Matching the subtype accepts any JSON type, such as application/json. A missing body
            // or content type gives null and passes through.
            if (mediaType?.subtype != "json") {
                response
            } else {
                // string() consumes the body, so every later path must return either a new
                // response or a rebuilt body.
                val source = response.body!!.string()
                try {
                    val vo = Gson().fromJson(source, BaseVo::class.java)
                    vo.error?.let {
                        val errorCode = AppWebApiErrorCode.toErrorCode(it.code)
                        if (errorCode == AppWebApiErrorCode.WEBAPI_ERR_SESSION_TIMEOUT ||
                            errorCode == AppWebApiErrorCode.WEBAPI_ERR_SID_NOT_FOUND
                        ) {
                            response.close()
                            Log.w(TAG, "Resume session for [$account]")
                            // runBlocking holds the OkHttp thread until resumeSession returns, so
                            // the retry goes out only after the resume finishes.
                            runBlocking {
                                CodeAuthHelper.resumeSession(conn, noise, account, sessionType)
                            }
                            // This return leaves intercept from inside let. The retried response
                            // is not inspected, so a second session error is handed back instead
                            // of looping.
                            return chain.proceed(request.newBuilder().build())
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures are only logged, and the response continues with the rebuilt
                    // body.
                    Log.e(TAG, "intercept() failed: $source", e)
                }

                // The body was consumed above, so hand back a fresh copy of it
                val responseBody = ResponseBody.create(mediaType, source)
                response.newBuilder()
                    .body(responseBody)
                    .build()
            }
        }
    }
}
