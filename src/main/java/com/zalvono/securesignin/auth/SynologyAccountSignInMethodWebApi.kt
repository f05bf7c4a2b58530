/*
 * Asks the server which secure sign-in method an account uses, through a Retrofit form POST. The
 * public getAsync looks up the API path from the ConnectionManager and hands it to the private
 * Services interface. That interface fills in the api, method and version form fields by default.
 * Gson maps the reply into SecureSignInMethodVo.
 */
package com.zalvono.securesignin.auth

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object SynologyAccountSignInMethodWebApi {

    private const val API_NAME = "SYNO.SecureSignIn.Method"
    private const val API_METHOD_GET = "get"

    private interface Services {
        @POST("webapi/{path}")
        @FormUrlEncoded
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<SecureSignInMethodVo>>
    }

    fun getAsync(
        connectionManager: ConnectionManager,
    ): Deferred<BaseVo<SecureSignInMethodVo>> {
        // The looked-up path fills the {path} placeholder in "webapi/{path}", so the API must be
        // known to the ConnectionManager before the call is made.
        val path = connectionManager.getApi(API_NAME).path
        return connectionManager.createApiService(Services::class.java).getAsync(path)
    }

    data class SecureSignInMethodVo(
        @SerializedName("info")
        val info: Info,
        @SerializedName("mode")
        val mode: String
    ) {
        /**
         * Only the exact string "two_factor" counts as 2FA; any other mode, or a different letter
         * case, gives false.
         */
        fun is2fa(): Boolean = mode == "two_factor"

        data class Info(
            @SerializedName("advanced")
            val advanced: Advanced?,
            @SerializedName("password")
            val password: Password
        ) {
            data class Advanced(
                @SerializedName("time")
                val time: Int
            )

            data class Password(
                @SerializedName("time")
                val time: Long
            )
        }
    }
}
