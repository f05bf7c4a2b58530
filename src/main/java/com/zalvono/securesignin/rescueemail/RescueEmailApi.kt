/*
 * Reads and verifies the rescue email state through one web API name, using two form-encoded POST
 * calls. Each public method builds a Retrofit service from the ConnectionManager and looks up the
 * path registered for the API name. It then lets the interface defaults fill api, method and
 * version, and only the method field differs between the two calls. The returned Deferred must be
 * awaited to get the parsed BaseVo body.
 */
package com.zalvono.securesignin.rescueemail

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object RescueEmailApi {
    private const val API_NAME = "SYNO.Auth.RescueEmail"
    private const val API_METHOD_SET = "set"
    private const val API_METHOD_GET = "get"
    private const val API_METHOD_VERIFY = "verify"

    private interface Services {
        @POST("webapi/{path}")
        @FormUrlEncoded
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<RescueEmailVo>>

        /**
         * This call uses the same endpoint and fields as getAsync except that method is verify,
         * and its reply carries attempted and hasEmail besides verified.
         */
        @POST("webapi/{path}")
        @FormUrlEncoded
        fun verifyAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_VERIFY,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<RescueEmailResponseVo>>
    }

    data class RescueEmailVo(
        @SerializedName("verified")
        val verified: Boolean
    )

    data class RescueEmailResponseVo(
        @SerializedName("attempted")
        val attempted: Boolean,
        @SerializedName("verified")
        val verified: Boolean,
        @SerializedName("hasEmail")
        val hasEmail: Boolean
    )

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<RescueEmailVo>> {
        val service = connectionManager.createApiService(Services::class.java)
        val path = connectionManager.getApi(API_NAME).path
        return service.getAsync(path)
    }

    /**
     * Like getAsync, it calls createApiService and getApi each time, and this object keeps no
     * state between calls.
     */
    fun verifyAsync(connectionManager: ConnectionManager): Deferred<BaseVo<RescueEmailResponseVo>> {
        val service = connectionManager.createApiService(Services::class.java)
        val path = connectionManager.getApi(API_NAME).path
        return service.verifyAsync(path)
    }
}
