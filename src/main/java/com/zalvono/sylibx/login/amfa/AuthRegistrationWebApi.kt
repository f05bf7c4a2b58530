/*
 * Builds the web API calls that register, update and revoke an authenticator on the server, along
 * with the request and reply types they use. A caller can first ask supportRegisterApi whether the
 * server's Registration API covers the wanted version, then call registerAsync, updateAsync or
 * revokeAsync with a ConnectionManager. Each call asks that manager for a Services proxy and for
 * the path of its API name, and returns the Deferred reply for the caller to await. Registration
 * posts an ApiAuthRegistrationV2 body, while update and revoke post form fields under the
 * Authenticator API name. Nothing is kept between calls.
 */
package com.zalvono.sylibx.login.amfa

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

internal object AuthRegistrationWebApi {

    const val TYPE_AMFA = "amfa"

    /**
     * Update and revoke go to this API name, while registration goes to the Registration name
     * below. Each name is turned into a URL path by ConnectionManager.getPath.
     */
    private const val API_NAME_AUTHENTICATOR = "SYNO.SecureSignIn.Authenticator"
    private const val API_NAME_REGISTER = "SYNO.SecureSignIn.Authenticator.Registration"

    private const val API_METHOD_REGISTER = "register"

    /**
     * True only when the server lists the Registration API and version lies within its range, both
     * ends included. For example, with minVersion 1 and maxVersion 2, version 2 passes and version
     * 3 fails. containApi is tested first, so getApi is reached only for a listed API.
     */
    fun supportRegisterApi(connectionManager: ConnectionManager, version: Int): Boolean {
        return connectionManager.containApi(API_NAME_REGISTER) &&
                connectionManager.getApi(API_NAME_REGISTER).minVersion <= version &&
                connectionManager.getApi(API_NAME_REGISTER).maxVersion >= version
    }

    /**
     * Posts the whole registration object as the request body to the Registration API path. The
     * api, method and version values sit inside that object rather than in separate form fields.
     */
    fun registerAsync(
        connectionManager: ConnectionManager,
        authRegistration: ApiAuthRegistrationV2
    ): Deferred<BaseVo<AuthRegistrationVo>> {
        return connectionManager.createApiService(Services::class.java).registerAsync(
            connectionManager.getPath(API_NAME_REGISTER),
            authRegistration
        )
    }

    fun updateAsync(
        connectionManager: ConnectionManager,
        authenticatorId: String,
        name: String? = null,
        appVersion: String? = null,
        osVersion: String? = null,
        targetId: Int? = null
    ): Deferred<BaseVo<AuthRegistrationVo>> {
        return connectionManager.createApiService(Services::class.java).updateAsync(
            connectionManager.getPath(API_NAME_AUTHENTICATOR),
            authenticatorId = authenticatorId,
            name = name,
            appVersion = appVersion,
            osVersion = osVersion,
            targetId = targetId
        )
    }

    /**
     * Asks the server to revoke the authenticator. The reply carries no data, hence BaseVo<Void>.
     */
    fun revokeAsync(
        connectionManager: ConnectionManager,
        authenticatorId: String
    ): Deferred<BaseVo<Void>> {
        return connectionManager.createApiService(Services::class.java).revokeAsync(
            connectionManager.getPath(API_NAME_AUTHENTICATOR),
            authenticatorId = authenticatorId
        )
    }

    /**
     * Retrofit interface, created on each call by ConnectionManager.createApiService. {path} is
     * filled from getPath, and the default parameters supply the api, method and version fields
     * that the wrappers above leave out.
     */
    interface Services {
        @POST("webapi/{path}")
        fun registerAsync(
            @Path("path") path: String,
            @Body auth: ApiAuthRegistrationV2
        ): Deferred<BaseVo<AuthRegistrationVo>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun updateAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME_AUTHENTICATOR,
            @Field("method") method: String = "update",
            @Field("version") version: Int = 1,
            @Field("authenticator_id") authenticatorId: String,
            @Field("name") name: String? = null,
            @Field("app_version") appVersion: String? = null,
            @Field("os_version") osVersion: String? = null,
            @Field("target_id") targetId: Int? = null
        ): Deferred<BaseVo<AuthRegistrationVo>>

        /**
         * type is fixed to config and version to 1, and revokeAsync passes neither, so callers
         * cannot change them.
         */
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun revokeAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME_AUTHENTICATOR,
            @Field("method") method: String = "revoke",
            @Field("version") version: Int = 1,
            @Field("authenticator_id") authenticatorId: String,
            @Field("type") type: String = "config"
        ): Deferred<BaseVo<Void>>
    }

    /**
     * Version 1 of the registration request. It has the same device fields as
     * ApiAuthRegistrationV2 but lacks the type, app, event and mobile fields, and it keeps api,
     * method and version as annotated constant properties.
     */
    open class ApiAuthRegistration(
        @SerializedName("name")
        @Param
        val name: String? = null,

        @SerializedName("model")
        @Param
        val model: String? = null,

        @SerializedName("app_version")
        @Param
        val appVersion: String? = null,

        @SerializedName("os_version")
        @Param
        val osVersion: String? = null,

        @SerializedName("authenticator_id")
        @Param
        val authenticatorId: String? = null,

        @SerializedName("public_key")
        @Param
        val publicKey: String? = null,

        @SerializedName("target_id")
        @Param
        val targetId: Int? = null,

        @SerializedName("uuid")
        @Param
        val uuid: String? = ""
    ) {
        @ApiName
        val api: String = API_NAME_REGISTER

        @Method
        val method: String = API_METHOD_REGISTER

        @Version
        val version: Int = 1
    }

    /**
     * Registration request sent by registerAsync. type, appId, appName and eventCategory must be
     * given; mobileId must be passed but may be null.
     */
    class ApiAuthRegistrationV2(
        @SerializedName(value = "name") @Param val name: String? = null,
        @SerializedName(value = "model") @Param val model: String? = null,
        @SerializedName(value = "app_version") @Param val appVersion: String? = null,
        @SerializedName(value = "os_version") @Param val osVersion: String? = null,
        @SerializedName(value = "authenticator_id") @Param val authenticatorId: String? = null,
        @SerializedName(value = "public_key") @Param val publicKey: String? = null,
        @SerializedName(value = "target_id") @Param val targetId: Int? = null,
        @SerializedName(value = "uuid") @Param val uuid: String? = "",
        @SerializedName(value = "type") @Param val type: String,
        @SerializedName(value = "app_id") @Param val appId: String,
        @SerializedName(value = "app_name") @Param val appName: String,
        @SerializedName("event_category") @Param val eventCategory: String,
        @SerializedName("mobile_id") @Param val mobileId: String?
    ) {
        @ApiName
        val api: String = API_NAME_REGISTER

        @Method
        val method: String = API_METHOD_REGISTER

        /**
         * Matches this class's field set; calling supportRegisterApi with 2 checks that the server
         * accepts it.
         */
        @Version
        val version: Int = 2
    }

    /**
     * Reply to register and update. isAmfaRequired is nullable, so callers must handle a reply
     * that carries no value for it.
     */
    class AuthRegistrationVo(
        @SerializedName("authenticator_id") val authenticatorId: String = "",
        @SerializedName("is_amfa_required") val isAmfaRequired: Boolean?
    )
}
