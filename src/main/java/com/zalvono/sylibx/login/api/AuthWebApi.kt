package com.zalvono.sylibx.login.api

import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * SYNO.API.Auth version 6: sign in with a password (and an OTP code), and sign out. Form fields go
 * through the string converter, which quotes string values, so any character may be sent.
 */
object AuthWebApi {
    private const val API_NAME = "SYNO.API.Auth"

    fun loginAsync(
        connectionManager: ConnectionManager,
        account: String,
        password: String,
        otpCode: String?,
        session: String
    ): Deferred<BaseVo<AuthVo>> = connectionManager.createApiService(Services::class.java)
        .loginAsync(connectionManager.getPath(API_NAME), account = account, password = password, otpCode = otpCode?.takeIf { it.isNotBlank() }, session = session)

    fun logoutAsync(sessionName: String, connectionManager: ConnectionManager): Deferred<BaseVo<Any>> =
        connectionManager.createApiService(Services::class.java).logoutAsync(connectionManager.getPath(API_NAME), session = sessionName)

    interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun loginAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = "login",
            @Field("version") version: Int = 6,
            @Field("account") account: String,
            @Field("passwd") password: String,
            @Field("otp_code") otpCode: String?,
            @Field("session") session: String,
            @Field("format") format: String = "cookie"
        ): Deferred<BaseVo<AuthVo>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun logoutAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = "logout",
            @Field("version") version: Int = 6,
            @Field("session") session: String
        ): Deferred<BaseVo<Any>>
    }
}
