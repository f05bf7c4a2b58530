/*
 * Fetches login-activity records from SYNO.SecurityAdvisor.LoginActivity.User. getAsync resolves
 * the API path through the ConnectionManager and builds a Services proxy. It then posts a form
 * with api, method "get", version 1 and optional offset and limit. The reply wraps
 * LoginActivityUserVo, which holds a list of items and a separate total. Each item has a time, a
 * severity, a type and client and location details.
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

object SecurityAdvisorLoginActivityUserWebApi {
    /**
     * Public, unlike NormalUserWebApi's name, so code outside this object can refer to this API
     * name.
     */
    const val API_NAME = "SYNO.SecurityAdvisor.LoginActivity.User"

    fun getAsync(
        connectionManager: ConnectionManager,
        offset: Int? = null,
        limit: Int? = null
    ): Deferred<BaseVo<LoginActivityUserVo>> {
        return connectionManager
            .createApiService(Services::class.java)
            .getAsync(
                connectionManager.getApi(API_NAME).path,
                offset = offset,
                limit = limit
            )
    }

    private interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1,
            @Field("offset") offset: Int? = null,
            @Field("limit") limit: Int? = null
        ): Deferred<BaseVo<LoginActivityUserVo>>
    }

    /**
     * items and total are decoded independently, and nothing here checks that total matches
     * items.size.
     */
    data class LoginActivityUserVo(
        @SerializedName("items") val items: List<Item>,
        @SerializedName("total") val total: Int
    ) {
        data class Item(
            @SerializedName("abnormal_login_info") val abnormalLoginInfo: AbnormalLoginInfo,
            @SerializedName("severity") val severity: String,
            @SerializedName("time") val time: Long,
            @SerializedName("type") val type: String
        ) {
            /**
             * True only for a non-null time strictly later than this entry's time. For example,
             * time 100 with 150 gives true, 100 with 100 gives false, and null gives false. Both
             * values must use the same time unit.
             */
            fun isPasswordChanged(passwordChangedTime: Long?): Boolean =
                passwordChangedTime != null && time < passwordChangedTime

            /**
             * latitude and longitude are non-null Doubles, and the rest are plain strings taken as
             * the server sends them.
             */
            data class AbnormalLoginInfo(
                @SerializedName("browser") val browser: String,
                @SerializedName("country") val country: String,
                @SerializedName("latitude") val latitude: Double,
                @SerializedName("longitude") val longitude: Double,
                @SerializedName("os") val os: String,
                @SerializedName("protocol") val protocol: String,
                @SerializedName("src_ip") val srcIp: String
            )
        }
    }

    private const val API_METHOD_GET = "get"
}
