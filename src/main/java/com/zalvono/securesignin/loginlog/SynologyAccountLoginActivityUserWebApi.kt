/*
 * Fetches login activity records from the server's web API and maps the JSON reply into data
 * classes. getAsync looks up this API's path through the ConnectionManager, builds a Retrofit
 * service from it and posts a form with the API name, method "get", version 1 and the optional
 * paging values. Each returned Item can then be checked against a password change time with
 * isPasswordChanged.
 */
package com.zalvono.securesignin.loginlog

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object SynologyAccountLoginActivityUserWebApi {
    private const val API_NAME = "SYNO.SecurityAdvisor.LoginActivity.User"
    private const val API_METHOD_GET = "get"
    private interface Services {
        // "SYNO.SecurityAdvisor.LoginActivity.User", "get"
        @POST("webapi/{path}")
        @FormUrlEncoded
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1,
            @Field("offset") offset: Int? = null,
            @Field("limit") limit: Int? = null,
        ): Deferred<BaseVo<LoginActivityUserVo>>
    }

    /**
     * Get and parse the login log
     */
    fun getAsync(connectionManager: ConnectionManager, offset: Int? = null, limit: Int? = null): Deferred<BaseVo<LoginActivityUserVo>> {
        val apiService = connectionManager.createApiService<Services>()
        val path = connectionManager.getApi(API_NAME).path
        // Only path, offset and limit are passed, so api, method and version always take the
        // interface defaults.
        return apiService.getAsync(path = path,
            offset = offset,
            limit = limit)
    }

    data class LoginActivityUserVo(
        @SerializedName("items")
        val items: List<Item>,
        @SerializedName("total")
        val total: Int
    ) {
        /**
         * time is a Long compared directly with the caller's password change time, so both must
         * use the same unit.
         */
        data class Item(
            @SerializedName("abnormal")
            val abnormal: Boolean,
            @SerializedName("browser")
            val browser: String,
            @SerializedName("os")
            val os: String,
            @SerializedName("protocol")
            val protocol: String,
            @SerializedName("src_ip")
            val srcIp: String,
            @SerializedName("success")
            val success: Boolean,
            @SerializedName("time")
            val time: Long,
            @SerializedName("type")
            val type: String
        ) {

            /**
             * If the [passwordChangedTime] is present and greater than log time, return true
             */
            fun isPasswordChanged(passwordChangedTime: Long?): Boolean{
                // The result is true only when passwordChangedTime is non-null and strictly later
                // than time: time 100 with 150 gives true, time 150 with 150 gives false, and null
                // gives false.
                passwordChangedTime?.let {
                    if (this.time < it) {
                        return true
                    } else {
                        return false
                    }
                } ?: run {
                    return false
                }
            }
        }

    }

}
