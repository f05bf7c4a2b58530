/*
 * Asks the server's SYNO.Core.Desktop.Initdata API for the user's init data and keeps only the
 * session's authType from the reply. getAsync gets a service and the API path from the
 * ConnectionManager, then posts a form with api, method get_user_service and version 1 to
 * webapi/{path}, returning the reply as a Deferred BaseVo.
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

object DesktopInitDataWebApi {
    private const val API_NAME = "SYNO.Core.Desktop.Initdata"

    private const val API_METHOD_GET = "get_user_service"

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<InitDataVo>> {
        val service = connectionManager.createApiService(Services::class.java)
        // The path is looked up on each call rather than cached, so it follows whatever the
        // ConnectionManager holds at that moment.
        val apiPath = connectionManager.getApi(API_NAME).path
        return service.getAsync(path = apiPath)
    }

    private interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<InitDataVo>>
    }

    data class InitDataVo(
        @SerializedName("Session")
        val session: Session
    ) {
        data class Session(
            @SerializedName("authType")
            val authType: String
        )
    }
}
