/*
 * Requests a push registration token from the server's web API. getRegisterTokenAsync builds a
 * Retrofit service from the given ConnectionManager, resolves this API's path and posts a form
 * with the API name, method and version. The returned Deferred carries the response wrapped in
 * BaseVo, with RegisterTokenVo filled from its JSON.
 */
package com.zalvono.securesignin.sns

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

    fun getRegisterTokenAsync(connectionManager: ConnectionManager): Deferred<BaseVo<RegisterTokenVo>> {
        val services = connectionManager.createApiService(Services::class.java)
        val path = connectionManager.getPath(API_NAME)
        // Nothing is awaited here; the caller awaits the Deferred for the result.
        return services.getRegisterTokenAsync(path)
    }

    interface Services {
        /**
         * encoded = true inserts the resolved path as it is, without escaping its characters in
         * the URL.
         */
        @POST("webapi/{path}")
        @FormUrlEncoded
        fun getRegisterTokenAsync(
                @Path("path", encoded = true) path: String,
                @Field("api") api: String = API_NAME,
                @Field("method") method: String = API_METHOD_REQUEST_TOKEN,
                @Field("version") version: Int = 1
        ): Deferred<BaseVo<RegisterTokenVo>>
    }

    /**
     * Only Gson sets these fields, from the named JSON keys; a missing key leaves oauthId at 0 and
     * token null.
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
