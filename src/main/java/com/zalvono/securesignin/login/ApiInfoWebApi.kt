package com.zalvono.securesignin.login

import com.zalvono.securesignin.core.webapi.ConnectionManager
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
        // On a fresh WebApiInfo this resolves to the seeded "query.cgi", so the lookup does not
        // throw before the API list is known.
        val path = connectionManager.webApiInfo["SYNO.API.Info"].path
        return service.queryAsync(path)
    }

    class ApiInfo {
        @ApiName
        val api = "SYNO.API.Info"

        @Method
        val method = "query"

        @Version
        val version = 1

        @NoDoubleQuoteParam
        val query = "all"
    }

    /**
     * The data maps each API name to its ApiVo, the shape WebApiInfo.putAll takes.
     */
    class ApiInfoVo : BaseVo<HashMap<String, ApiVo>>()

    private interface ApiInfoServices {

        /**
         * With the seed, the request goes to webapi/query.cgi.
         */
        @POST("webapi/{path}")
        fun queryAsync(@Path("path") path: String, @Body info: ApiInfo = ApiInfo()): Deferred<ApiInfoVo>
    }
}
