/*
 * Pairs and unpairs a mobile app with the server's personal notification API through Retrofit.
 * Each public function builds the Services interface from the given ConnectionManager, asks it for
 * the URL path of the API name, and forwards the caller's values. The interface's default
 * arguments fill the api, method and version fields. Both return a Deferred, so the caller awaits
 * it to read the result.
 */
package com.zalvono.sylibx.login.amfa

import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object PersonalNotificationWebApi {
    private const val API_NAME = "SYNO.Core.PersonalNotification.Mobile"
    private const val API_METHOD_PAIR = "pair"
    private const val API_METHOD_UNPAIR = "unpair"

    /**
     * Posts method "pair" at version 1 with the target id, package, display name, and app and OS
     * versions.
     */
    fun pairAsync(
        connectionManager: ConnectionManager,
        targetId: Int,
        name: String,
        packageName: String,
        appVersion: String,
        osVersion: String,
    ): Deferred<BaseVo<Void?>> {
        return connectionManager.createApiService(Services::class.java).pairAsync(
            path = connectionManager.getPath(API_NAME),
            targetId = targetId,
            packageName = packageName,
            name = name,
            appVersion = appVersion,
            osVersion = osVersion,
        )
    }

    /**
     * Sends only the target id and package; the Void? payload type means no data is read from the
     * reply.
     */
    fun unpairAsync(
        connectionManager: ConnectionManager,
        targetId: Int,
        packageName: String,
    ): Deferred<BaseVo<Void?>> {
        return connectionManager.createApiService(Services::class.java).unpairAsync(
            path = connectionManager.getPath(API_NAME),
            targetId = targetId,
            packageName = packageName,
        )
    }

    interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun pairAsync(
            @Path("path", encoded = true) path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_PAIR,
            @Field("version") version: Int = 1,
            @Field("target_id") targetId: Int,
            @Field("package") packageName: String,
            @Field("name") name: String,
            @Field("app_version") appVersion: String,
            @Field("os_version") osVersion: String,
        ): Deferred<BaseVo<Void?>>

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun unpairAsync(
            @Path("path", encoded = true) path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_UNPAIR,
            @Field("version") version: Int = 1,
            @Field("target_id") targetId: Int,
            @Field("package") packageName: String,
        ): Deferred<BaseVo<Void?>>
    }
}
