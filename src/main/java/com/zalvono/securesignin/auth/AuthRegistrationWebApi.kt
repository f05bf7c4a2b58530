/*
 * Describes the authenticator register, update and revoke endpoints as Retrofit calls, and wraps
 * each one in a helper that resolves the endpoint path through a ConnectionManager. Registration
 * sends a body object whose api, method and version come from annotated properties. Update and
 * revoke send form fields with defaulted api, method and version. Every helper returns a Deferred
 * that the caller awaits for a BaseVo result.
 */
package com.zalvono.securesignin.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.Param
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object AuthRegistrationWebApi {

    /**
     * Serves as the body's api value and as the key for the registration path lookup, so the two
     * always agree.
     */
    private const val API_NAME_REGISTER = "SYNO.SecureSignIn.Authenticator.Registration"
    private const val API_METHOD_REGISTER = "register"

    interface Services {
        /**
         * The path segment is not fixed here, and each wrapper below supplies it from
         * ConnectionManager.getPath.
         */
        @POST("webapi/{path}")
        fun registerAsync(@Path("path") path: String, @Body auth: ApiAuthRegistration): Deferred<BaseVo<AuthRegistrationVo>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun updateAsync(
            @Path("path") path: String,
            @Field("api") api: String = "SYNO.SecureSignIn.Authenticator",
            @Field("method") method: String = "update",
            @Field("version") version: Int = 1,
            @Field("authenticator_id") authenticatorId: String,
            @Field("name") name: String? = null,
            @Field("app_version") appVersion: String? = null,
            @Field("os_version") osVersion: String? = null,
            @Field("target_id") targetId: Int? = null,
            @Field("mobile_id") mobileId: String? = null
        ): Deferred<BaseVo<AuthRegistrationVo>>

        /**
         * type defaults to "all", and revokeAsync below never passes another value, so every
         * revoke made through it uses "all".
         */
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun revokeAsync(
            @Path("path") path: String,
            @Field("api") api: String = "SYNO.SecureSignIn.Authenticator",
            @Field("method") method: String = "revoke",
            @Field("version") version: Int = 1,
            @Field("authenticator_id") authenticatorId: String,
            @Field("type") type: String = "all"
        ): Deferred<BaseVo<Void>>
    }

    /**
     * Looks up the path by the registration API name and posts the whole ApiAuthRegistration
     * object as the body.
     */
    fun registerAsync(connectionManager: ConnectionManager, authRegistration: ApiAuthRegistration) = connectionManager.createApiService(Services::class.java)
        .registerAsync(connectionManager.getPath(API_NAME_REGISTER), authRegistration)

    /**
     * Resolves the path from the same API name as the default api field of updateAsync, and every
     * optional argument defaults to null, so only the values given are sent.
     */
    fun updateAsync(
        connectionManager: ConnectionManager,
        authenticatorId: String,
        name: String? = null,
        appVersion: String? = null,
        osVersion: String? = null,
        targetId: Int? = null,
        mobileId: String? = null
    ) = connectionManager.createApiService(Services::class.java)
        .updateAsync(
            path = connectionManager.getPath("SYNO.SecureSignIn.Authenticator"),
            authenticatorId = authenticatorId,
            name = name,
            appVersion = appVersion,
            osVersion = osVersion,
            targetId = targetId,
            mobileId = mobileId
        )

    fun revokeAsync(connectionManager: ConnectionManager, authenticatorId: String) = connectionManager.createApiService(Services::class.java)
        .revokeAsync(connectionManager.getPath("SYNO.SecureSignIn.Authenticator"), authenticatorId = authenticatorId)

    @Keep
    class ApiAuthRegistration(
        @Param @SerializedName("name") val name: String? = null,
        @Param @SerializedName("model") val model: String? = null,
        @Param @SerializedName("app_version") val appVersion: String? = null,
        @Param @SerializedName("os_version") val osVersion: String?=null,
        @Param @SerializedName("authenticator_id") val authenticatorId: String? = null,
        @Param @SerializedName("public_key") val publicKey: String? = null,
        @Param @SerializedName("target_id") val targetId: Int? = null,
        @Param @SerializedName("uuid") val uuid: String? = "",
        @Param @SerializedName("mobile_id") val mobileId: String?
    ) {

        // @ApiName, @Method and @Version mark these fixed properties for the converter, so every
        // instance targets version 1 of register.
        @ApiName @Keep
        val api = API_NAME_REGISTER

        @Method @Keep
        val method = API_METHOD_REGISTER

        @Version @Keep
        val version = 1
    }

    @Keep
    class AuthRegistrationVo(@SerializedName("authenticator_id") val authenticatorId: String = "")
}
