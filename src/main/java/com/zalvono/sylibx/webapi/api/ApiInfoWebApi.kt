/*
 * Builds Retrofit calls to the SYNO.API.Info query endpoint and returns each reply as a Deferred
 * BaseVo holding a map of API names to ApiVo. Both calls create the service from the
 * ConnectionManager, resolve the path for SYNO.API.Info and POST an ApiInfo body. queryAsync keeps
 * the default query of all, while pingAsync narrows it to SYNO.API.Info.
 */
package com.zalvono.sylibx.webapi.api

import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.HashMap

object ApiInfoWebApi {

    fun queryAsync(connectionManager: ConnectionManager): Deferred<ApiInfoVo> {
        //send request
        val service = connectionManager.createApiService(ApiInfoServices::class.java)
        val path = connectionManager.getPath("SYNO.API.Info")
        return service.queryAsync(path)
    }

    /**
     * Asks only for SYNO.API.Info itself: a cheap request that tells whether a server answers.
     */
    fun pingAsync(connectionManager: ConnectionManager): Deferred<ApiInfoVo> {
        val service = connectionManager.createApiService(ApiInfoServices::class.java)
        val path = connectionManager.getPath("SYNO.API.Info")
        return service.queryAsync(path, ApiInfo("SYNO.API.Info"))
    }

    /**
     * Without an argument the query is "all", which queryAsync sends through the interface
     * default.
     */
    class ApiInfo(query: String = "all") {
        @ApiName
        val api = "SYNO.API.Info"

        @Method
        val method = "query"

        @Version
        val version = 1

        @NoDoubleQuoteParam
        val query = query
    }

    class ApiInfoVo : BaseVo<HashMap<String, ApiVo>>()

    private interface ApiInfoServices {

        /**
         * The resolved path fills {path}, so the request goes to webapi/ followed by that path.
         */
        @POST("webapi/{path}")
        fun queryAsync(@Path("path") path: String, @Body info: ApiInfo = ApiInfo()): Deferred<ApiInfoVo>
    }
}
