/*
 * Requests a push notification register token from the server through the AuthToken API and
 * exposes it together with its oauth ID. getRegisterTokenAsync builds a Services proxy from the
 * given ConnectionManager, posts the fixed api, method and version fields to that API's path, and
 * returns the Deferred reply holding a RegisterTokenVo.
 */
package com.zalvono.sylibx.login.amfa

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object NotificationTokenWebApi {

    private const val API_NAME = "SYNO.Core.Notification.Push.AuthToken"
    private const val API_METHOD_REQUEST_TOKEN = "get"

    fun getRegisterTokenAsync(
        connectionManager: ConnectionManager,
    ): Deferred<BaseVo<RegisterTokenVo>> {
        return connectionManager.createApiService(Services::class.java).getRegisterTokenAsync(
            path = connectionManager.getPath(API_NAME)
        )
    }

    interface Services {
        /**
         * The path is marked encoded, so Retrofit inserts the getPath value as it is instead of
         * percent-encoding characters such as slashes.
         */
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getRegisterTokenAsync(
            @Path(encoded = true, value = "path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_REQUEST_TOKEN,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<RegisterTokenVo>>
    }

    /**
     * Filled from the reply. The private setters keep callers from changing the values; oauthId
     * stays 0 and token stays null when the reply leaves them out.
     */
    class RegisterTokenVo {
        @SerializedName("oauth_id")
        var oauthId: Long = 0
            private set

        @SerializedName("register_token")
        var token: String? = null
            private set
    }
}
