/*
 * Wraps a Retrofit interface for the secure sign-in identity endpoints, with one function per
 * call. Each function builds a new Services proxy from the given C2ConnectionManager and returns
 * that call's Deferred response unchanged. POST and PATCH calls send form-encoded fields, while
 * GET calls take no arguments, so any account or token context has to come from how the connection
 * manager builds the service. Approve and deny share one endpoint and differ only in the action
 * path segment. Response bodies map onto the Vo data classes through Gson's SerializedName keys.
 */
package com.zalvono.securesignin.c2identity

import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Holds no state: no service proxy is cached, so every wrapper calls createApiService again and
 * picks up whatever configuration the connection manager has at that moment.
 */
object C2IdentityWebApi {

    /**
     * Sends code, publicKey and tenant as form fields to the login endpoint, and the result
     * carries an access token and account in LoginVo.
     */
    fun loginAsync(connectionManager: C2ConnectionManager, code: String, publicKey: String, tenant: String): Deferred<Response<LoginVo>> {
        return connectionManager.createApiService(Services::class.java).loginAsync(code, publicKey, tenant)
    }

    fun scopeGetAsync(connectionManager: C2ConnectionManager): Deferred<Response<ScopeVo>> {
        return connectionManager.createApiService(Services::class.java).scopeGetAsync()
    }

    fun userInfoGetAsync(connectionManager: C2ConnectionManager): Deferred<Response<UserInfoVo>> {
        return connectionManager.createApiService(Services::class.java).userInfoGetAsync()
    }

    fun registerAsync(
        connectionManager: C2ConnectionManager,
        authenticatorId: String?,
        deviceId: String,
        deviceModel: String,
        deviceName: String?,
        publicKey: String,
        reset: String?,
        snsTargetId: Int?
    ): Deferred<Response<RegisterVo>> {
        return connectionManager.createApiService(Services::class.java).registerAsync(
            authenticatorId,
            deviceId,
            deviceModel,
            deviceName,
            publicKey,
            reset,
            snsTargetId
        )
    }

    fun authTokenGetAsync(connectionManager: C2ConnectionManager): Deferred<Response<AuthTokenVo>> {
        return connectionManager.createApiService(Services::class.java).authTokenGetAsync()
    }

    /**
     * The null defaults let a caller change only the name or only snsTargetId, because the null
     * one is left out of the PATCH body; deviceId goes into the URL path, not the body.
     */
    fun deviceUpdateAsync(
        connectionManager: C2ConnectionManager,
        deviceId: String,
        deviceName: String? = null,
        snsTargetId: Int? = null
    ): Deferred<Response<Unit>> {
        return connectionManager.createApiService(Services::class.java).deviceUpdateAsync(deviceId, deviceName, snsTargetId)
    }

    /**
     * The wrapper name differs from the interface method it calls, infoGetAsync, which reads the
     * authenticator info endpoint.
     */
    fun serverInfoGetAsync(connectionManager: C2ConnectionManager): Deferred<Response<ServerInfoVo>> {
        return connectionManager.createApiService(Services::class.java).infoGetAsync()
    }

    /**
     * Sends a DELETE with the device id in the path and no body; success carries no payload, hence
     * Response<Unit>.
     */
    fun deviceDeleteAsync(connectionManager: C2ConnectionManager, deviceId: String): Deferred<Response<Unit>> {
        return connectionManager.createApiService(Services::class.java).deviceDeleteAsync(deviceId)
    }

    /**
     * Reuses SignInRequestVo from SignInVerdictWebApi as the body type, so both APIs parse pending
     * requests into the same model.
     */
    fun requestGetAsync(connectionManager: C2ConnectionManager): Deferred<Response<SignInVerdictWebApi.SignInRequestVo>> {
        return connectionManager.createApiService(Services::class.java).requestGetAsync()
    }

    /**
     * Posts to authenticator/request/approve; a null verifyNumber is left out of the form rather
     * than sent.
     */
    fun approveAsync(
        connectionManager: C2ConnectionManager,
        deviceId: String,
        requestId: String,
        verifyNumber: Int?
    ): Deferred<Response<Unit>> {
        return connectionManager.createApiService(Services::class.java).verdictAsync(
            action = ACTION_APPROVE,
            deviceId = deviceId,
            requestId = requestId,
            verifyNumber = verifyNumber
        )
    }

    /**
     * Same request as approveAsync except for the action segment, so the path becomes
     * authenticator/request/deny.
     */
    fun denyAsync(
        connectionManager: C2ConnectionManager,
        deviceId: String,
        requestId: String,
        verifyNumber: Int?
    ): Deferred<Response<Unit>> {
        return connectionManager.createApiService(Services::class.java).verdictAsync(
            action = ACTION_DENY,
            deviceId = deviceId,
            requestId = requestId,
            verifyNumber = verifyNumber
        )
    }

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL chosen when the
     * connection manager creates the service.
     */
    interface Services {

        @FormUrlEncoded
        @POST("identity/secure-sign-in/v1/login")
        fun loginAsync(@Field("code") code: String, @Field("publicKey") publicKey: String, @Field("tenant") tenant: String): Deferred<Response<LoginVo>>

        @GET("identity/secure-sign-in/v1/scope")
        fun scopeGetAsync(): Deferred<Response<ScopeVo>>

        @GET("identity/secure-sign-in/v1/user-info")
        fun userInfoGetAsync(): Deferred<Response<UserInfoVo>>

        @FormUrlEncoded
        @POST("identity/secure-sign-in/v1/register")
        fun registerAsync(
            @Field("authenticatorId") authenticatorId: String?,
            @Field("deviceId") deviceId: String,
            @Field("deviceModel") deviceModel: String,
            @Field("deviceName") deviceName: String?,
            @Field("publicKey") publicKey: String,
            @Field("reset") reset: String?,
            @Field("snsTargetId") snsTargetId: Int?
        ): Deferred<Response<RegisterVo>>

        @GET("identity/secure-sign-in/v1/notification/auth-token")
        fun authTokenGetAsync(): Deferred<Response<AuthTokenVo>>

        @FormUrlEncoded
        @PATCH("identity/secure-sign-in/v1/authenticator/device/{deviceId}")
        fun deviceUpdateAsync(
            @Path("deviceId") deviceId: String,
            @Field("deviceName") deviceName: String?,
            @Field("snsTargetId") snsTargetId: Int?
        ): Deferred<Response<Unit>>

        @DELETE("identity/secure-sign-in/v1/authenticator/device/{deviceId}")
        fun deviceDeleteAsync(@Path("deviceId") deviceId: String): Deferred<Response<Unit>>

        @GET("identity/secure-sign-in/v1/authenticator/info")
        fun infoGetAsync(): Deferred<Response<ServerInfoVo>>

        @GET("identity/secure-sign-in/v1/authenticator/request")
        fun requestGetAsync(): Deferred<Response<SignInVerdictWebApi.SignInRequestVo>>

        /**
         * The action segment is filled in at call time; the wrappers above pass only
         * ACTION_APPROVE or ACTION_DENY.
         */
        @FormUrlEncoded
        @POST("identity/secure-sign-in/v1/authenticator/request/{action}")
        fun verdictAsync(
            @Path("action") action: String,
            @Field("deviceId") deviceId: String,
            @Field("requestId") requestId: String,
            @Field("verifyNumber") verifyNumber: Int?
        ): Deferred<Response<Unit>>
    }

    /**
     * The only model here whose key is in snake case, error_code, while every other key matches
     * its camel-case property name.
     */
    data class ErrorVo(
        @SerializedName("error_code")
        val errorCode: Int?
    )

    /**
     * Gson fills fields by reflection, so the non-null String types are not enforced: a missing
     * key leaves null in these properties despite their declared types.
     */
    data class LoginVo(
        @SerializedName("accessToken")
        val accessToken: String,

        @SerializedName("account")
        val account: String
    )

    data class ScopeVo(
        @SerializedName("scope")
        val scope: String?
    )

    data class UserInfoVo(
        @SerializedName("account")
        val account: String?,

        @SerializedName("tenant")
        val tenant: String?
    )

    data class RegisterVo(
        @SerializedName("authenticatorId")
        val authenticatorId: String?
    )

    data class AuthTokenVo(
        @SerializedName("oauthId")
        val oauthId: String?,

        @SerializedName("registerToken")
        val registerToken: String?
    )

    /**
     * All three fields are nullable, so callers must handle a server that omits any of them.
     */
    data class ServerInfoVo(
        @SerializedName("appAndroidSupportVersion")
        val appAndroidSupportVersion: String?,

        @SerializedName("c2HwId")
        val c2HwId: String?,

        @SerializedName("hostname")
        val hostname: String?
    )

    /**
     * Lower-case path values substituted into the {action} segment of verdictAsync.
     */
    private const val ACTION_APPROVE = "approve"
    private const val ACTION_DENY = "deny"
}
