/*
 * Builds Retrofit calls for the SYNO.Core.NormalUser web API, reading a user record and changing
 * its email. Each public function asks the ConnectionManager for a Services proxy and the API's
 * path, then sends a form-encoded POST to webapi/{path}. The interface defaults fill in the api,
 * method and version fields, so callers pass only the path and data. Replies come back as a
 * Deferred BaseVo wrapper, and get decodes NormalUserVo through its @SerializedName keys.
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

object NormalUserWebApi {
    private const val API_NAME = "SYNO.Core.NormalUser"

    /**
     * Looks up the API path on every call, then relies on the interface defaults to send method
     * "get" with version 1.
     */
    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<NormalUserVo>> {
        return connectionManager
            .createApiService(Services::class.java)
            .getAsync(connectionManager.getApi(API_NAME).path)
    }

    /**
     * Sends version 2, unlike get's version 1; the Void body means the BaseVo wrapper carries all
     * the outcome.
     */
    fun setEmailAsync(
        connectionManager: ConnectionManager,
        email: String
    ): Deferred<BaseVo<Void>> {
        return connectionManager
            .createApiService(Services::class.java)
            .setAsync(
                connectionManager.getApi(API_NAME).path,
                email = email
            )
    }

    private interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<NormalUserVo>>

        /**
         * email has no default and comes after defaulted parameters, so callers must pass it by
         * name, as setEmailAsync does.
         */
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun setAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_SET,
            @Field("version") version: Int = 2,
            @Field("email") email: String
        ): Deferred<BaseVo<Void>>
    }

    /**
     * Every field is non-null, and the login flags OTP_enable and OTP_enforced are kept as two
     * separate booleans.
     */
    data class NormalUserVo(
        @SerializedName("disallowchpasswd") val disallowchpasswd: Boolean,
        @SerializedName("editable") val editable: Boolean,
        @SerializedName("email") val email: String,
        @SerializedName("fullname") val fullname: String,
        @SerializedName("OTP_enable") val oTPEnable: Boolean,
        @SerializedName("OTP_enforced") val oTPEnforced: Boolean,
        @SerializedName("password_last_change") val passwordLastChange: Int,
        @SerializedName("username") val username: String
    )

    private const val API_METHOD_GET = "get"
    private const val API_METHOD_SET = "set"
}
