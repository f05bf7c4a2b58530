/*
 * Requests the secure sign-in method by posting a form to the path that the connection manager
 * lists for this API name, and returns a deferred result wrapped in BaseVo, whose payload carries
 * the auth types, mode, status and time.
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

object SecureSignInMethodWebApi {

    private const val API_NAME = "SYNO.SecureSignIn.Method"
    private const val API_METHOD_GET = "get"

    /**
     * The URL is webapi/ followed by the looked-up path. The api, method and version fields come
     * from the Services defaults: API_NAME, "get" and 1.
     */
    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<SecureSignInMethodVo>> {
        return connectionManager.createApiService(Services::class.java)
            .getAsync(connectionManager.getApi(API_NAME).path)
    }

    data class SecureSignInMethodVo(
        @SerializedName("auth_type") val authType: List<String>,
        @SerializedName("mode") val mode: String,
        @SerializedName("status") val status: String,
        @SerializedName("time") val time: Long
    ) {
        /**
         * This is true only when mode is exactly "two-factor". Any other value gives false,
         * including one that differs only in case.
         */
        fun is2fa(): Boolean {
            return mode == "two-factor"
        }
    }

    private interface Services {

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") name: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<SecureSignInMethodVo>>
    }
}
