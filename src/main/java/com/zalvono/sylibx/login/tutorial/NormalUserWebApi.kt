/*
 * Reads and updates the current user's profile through the SYNO.Core.NormalUser API. Both public
 * calls get a service and the API's path from the same ConnectionManager, then post a form-encoded
 * request to webapi/{path}. The api, method and version fields are filled from the Services
 * defaults, with version 1 for get and 2 for set. Results come back as Deferred BaseVo values, and
 * NormalUserVo maps the JSON keys such as OTP_enable or disallowchpasswd onto Kotlin property
 * names.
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

object NormalUserWebApi {
    private const val API_NAME = "SYNO.Core.NormalUser"

    private const val API_METHOD_GET = "get"
    private const val API_METHOD_SET = "set"

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<NormalUserVo>> {
        val service = connectionManager.createApiService(Services::class.java)
        val apiPath = connectionManager.getApi(API_NAME).path
        return service.getAsync(path = apiPath)
    }

    /**
     * Sends only the email field with method set, so no other profile field is part of this
     * request. The reply type is Void, so callers get only the BaseVo wrapper and no result data.
     */
    fun setEmailAsync(connectionManager: ConnectionManager, email: String): Deferred<BaseVo<Void>> {
        val service = connectionManager.createApiService(Services::class.java)
        val apiPath = connectionManager.getApi(API_NAME).path
        return service.setAsync(path = apiPath, email = email)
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
         * email has no default, so callers must pass it by name. The defaulted fields before it
         * are filled in by Kotlin at the call site before the request is built.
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

    data class NormalUserVo(
        @SerializedName("disallowchpasswd")
        val disallowChPasswd: Boolean,
        @SerializedName("editable")
        val editable: Boolean,
        @SerializedName("email")
        val email: String,
        @SerializedName("fullname")
        val fullName: String,
        @SerializedName("OTP_enable")
        val otpEnable: Boolean,
        @SerializedName("OTP_enforced")
        val otpEnforced: Boolean,
        @SerializedName("password_last_change")
        val passwordLastChange: Int,
        @SerializedName("username")
        val username: String
    )
}
