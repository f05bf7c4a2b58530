/*
 * Reads and updates the rescue-email state through the SYNO.Auth.RescueEmail API. Each call gets a
 * service and the API path from the ConnectionManager, then posts a form with api, method and
 * version 1 to webapi/{path}. The get method returns whether the address is verified. The verify
 * method returns a BaseVo with no data.
 */
package com.zalvono.sylibx.login.tutorial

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

    private const val API_METHOD_GET = "get"
    private const val API_METHOD_VERIFY = "verify"

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<RescueEmailVo>> {
        val service = connectionManager.createApiService(Services::class.java)
        val apiPath = connectionManager.getApi(API_NAME).path
        return service.getAsync(path= apiPath)
    }

    /**
     * Void means this reply carries no result data, so callers can only inspect the BaseVo wrapper
     * it comes in.
     */
    fun verifyAsync(connectionManager: ConnectionManager): Deferred<BaseVo<Void>> {
        val service = connectionManager.createApiService(Services::class.java)
        val apiPath = connectionManager.getApi(API_NAME).path
        return service.verifyAsync(path= apiPath)
    }

    private interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<RescueEmailVo>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun verifyAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_VERIFY,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<Void>>
    }

    /**
     * Maps only the verified key of the get reply, so any other keys in that response are ignored
     * by Gson.
     */
    data class RescueEmailVo(
        @SerializedName("verified")
        val verified: Boolean
    )
}
