/*
 * Sends the version 7 SYNO.API.Auth login and resume calls through a Retrofit service created by
 * the ConnectionManager. Each helper packs its arguments into a request class whose annotated
 * fields give the API name, method and version. It resolves the path with getPath(API_NAME) and
 * returns the service's Deferred, which yields BaseVo wrapping AuthV7Vo or ResumeVo. resumeAsync
 * first stores the device id as a cookie, so it travels with the request.
 */
package com.zalvono.sylibx.login.codeauth

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

object AuthV7WebApi {
    private const val API_NAME = "SYNO.API.Auth"
    private const val API_METHOD_LOGIN = "login"
    private const val API_METHOD_RESUME = "resume"

    fun authAsync(
        connectionManager: ConnectionManager,
        code: String,
        verifier: String,
        ikMessage: String,
        session: String
    ): Deferred<BaseVo<AuthV7Vo>> {
        // The service is created from the ConnectionManager on every call rather than kept here.
        val updateService = connectionManager.createApiService(Services::class.java)

        // The argument order differs from the function's parameters, because session comes first
        // in AuthLogin.
        val params = AuthLogin(session, code, verifier, ikMessage)
        return updateService.authAsync(
            connectionManager.getPath(API_NAME),
            params
        )
    }

    fun resumeAsync(
        connectionManager: ConnectionManager,
        kkMessage: String,
        account: String,
        session: String,
        deviceId: String?
    ): Deferred<BaseVo<ResumeVo>> {
        val updateService = connectionManager.createApiService(Services::class.java)

        val params = AuthResume(session, kkMessage, account)
        // This runs before the call is made, so the did cookie is in the jar when resume is sent.
        // With a null deviceId, any did cookie already stored is left as it is.
        deviceId?.let {
            connectionManager.setDidIntoCookie(it)
        }

        return updateService.resumeAsync(
            connectionManager.getPath(API_NAME),
            params
        )
    }

    interface Services {
        /**
         * Both calls post to the same webapi/{path} endpoint. The method field in the body, login
         * or resume, picks the operation.
         */
        @POST("webapi/{path}")
        fun authAsync(
            @Path("path") path: String,
            @Body authLogin: AuthLogin
        ): Deferred<BaseVo<AuthV7Vo>>

        @POST("webapi/{path}")
        fun resumeAsync(
            @Path("path") path: String,
            @Body authResume: AuthResume
        ): Deferred<BaseVo<ResumeVo>>
    }

    class AuthLogin(
        @NoDoubleQuoteParam
        val session: String,
        @NoDoubleQuoteParam
        val code: String,
        @NoDoubleQuoteParam
        @SerializedName("code_verifier")
        val codeVerifier: String,
        @NoDoubleQuoteParam
        @SerializedName("ik_message")
        val ikMessage: String,
    ) {
        // API: SYNO.API.Auth
        @ApiName
        val api: String = API_NAME

        // API method: login
        @Method
        val method: String = API_METHOD_LOGIN

        @Version
        val version: Int = 7

        /**
         * Every login sends rememberme as "1"; callers cannot change it.
         */
        @SerializedName("rememberme")
        @NoDoubleQuoteParam
        val rememberMe: String = "1"

        /**
         * The login type is fixed to "code", matching the code and code_verifier fields above.
         */
        @NoDoubleQuoteParam
        val type: String = "code"
    }

    class AuthResume(
        @NoDoubleQuoteParam
        val session: String,
        @NoDoubleQuoteParam
        @SerializedName("kk_message")
        val kkMessage: String,
        @NoDoubleQuoteParam
        val account: String
    ) {
        // API: SYNO.API.Auth
        @ApiName
        val api: String = API_NAME

        // API method: resume
        @Method
        val method: String = API_METHOD_RESUME

        @Version
        val version: Int = 7
    }

    /**
     * Every field has a default, so keys missing from the JSON leave null, or false for
     * isPortalPort, instead of failing.
     */
    data class AuthV7Vo(
        val account: String? = null,
        val sid: String? = null,
        @SerializedName("is_portal_port")
        val isPortalPort: Boolean = false,
        @SerializedName("device_id")
        val deviceId: String? = null,
        @SerializedName("ik_message")
        val ikMessage: String? = null,
        val synotoken: String? = null
    )

    /**
     * Holds only kk_message, which stays null when the server omits it.
     */
    data class ResumeVo(
        @SerializedName("kk_message")
        val kkMessage: String? = null
    )
}

/**
 * Writes the device id as the "did" cookie of the base URL, which resume sends with the request.
 */
internal fun ConnectionManager.setDidIntoCookie(did: String) {
    // A host-only cookie with path "/" is sent to every path on baseUrl's exact host, but not to
    // its subdomains.
    val cookie = okhttp3.Cookie.Builder().name("did").value(did).hostOnlyDomain(baseUrl.host).path("/").build()
    // The cookie is stored through the jar's saveFromResponse as if the server had set it. What
    // happens to it next depends on that jar.
    cookieJar.saveFromResponse(baseUrl, listOf(cookie))
}
