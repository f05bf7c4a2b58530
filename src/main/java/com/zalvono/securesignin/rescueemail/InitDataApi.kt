/*
 * Fetches the current user's session authentication type from the init-data web API. getAsync
 * builds a Retrofit service from the ConnectionManager, looks up the endpoint path registered for
 * the API name, and posts a form with api, method and version fields. The reply parses into
 * BaseVo<InitDataVo>, and the caller awaits the Deferred.
 */
package com.zalvono.securesignin.rescueemail

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object InitDataApi {
    private const val API_NAME = "SYNO.Core.Desktop.Initdata"
    private const val API_METHOD_GET = "get_user_service"

    private interface Services {
        /**
         * The caller supplies only the path, and the defaults fix api, method and version to 1.
         */
        @POST("webapi/{path}")
        @FormUrlEncoded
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

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<InitDataVo>> {
        val service = connectionManager.createApiService(Services::class.java)
        val path = connectionManager.getApi(API_NAME).path
        return service.getAsync(path)
    }
}
