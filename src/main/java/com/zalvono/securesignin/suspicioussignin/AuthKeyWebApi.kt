/*
 * Gets a time-limited authorization key from the server's key API so a password change can run
 * with only a narrow set of web APIs allowed. changePasswordGrantAsync sets the timeout and the
 * allowed API list. grantAsync builds the Retrofit service and finds the key API's path through
 * the ConnectionManager. AuthKeyGrant carries the request fields, and the caller awaits the
 * Deferred and reads tid from AuthKeyVo.
 */
package com.zalvono.securesignin.suspicioussignin

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.webapi.retrofitConverter.Method
import com.zalvono.sylibx.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.webapi.retrofitConverter.Param
import com.zalvono.sylibx.webapi.retrofitConverter.Version
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

object AuthKeyWebApi {
    private const val API_NAME = "SYNO.API.Auth.Key"
    private const val API_METHOD_GRANT = "grant"

    /**
     * True when the ActiveInsight package API is absent, or present with a max version of 2 or
     * higher.
     */
    fun isSupportChangePassword(conn: ConnectionManager): Boolean {
        return (!conn.containApi("SYNO.ActiveInsight.Package")
                || conn.getApi("SYNO.ActiveInsight.Package").maxVersion >= 2)
    }

    fun changePasswordGrantAsync(connectionManager: ConnectionManager): Deferred<BaseVo<AuthKeyVo>> {
        return grantAsync(
            connectionManager, 300,
            mapOf(
                "SYNO.Core.NormalUser" to listOf("set"),
                "SYNO.Core.CurrentConnection" to listOf("kick_self")
            )
        )
    }

    private fun grantAsync(
        connectionManager: ConnectionManager, timeout: Int,
        allowWebApis: Map<String, List<String>>
    ): Deferred<BaseVo<AuthKeyVo>> {
        val service = connectionManager.createApiService(AuthKeyServices::class.java)
        // The grant goes to the path the server advertises for API_NAME rather than a fixed one.
        val baseUrl = connectionManager.getApi(API_NAME).path
        // The allowed API map is sent as one JSON string, e.g.
        // {"SYNO.Core.NormalUser":["set"],"SYNO.Core.CurrentConnection":["kick_self"]}.
        return service.grantAsync(baseUrl, AuthKeyGrant(timeout, Gson().toJson(allowWebApis)))
    }

    private interface AuthKeyServices {
        @POST("webapi/{path}")
        fun grantAsync(@Path("path") baseUrl: String, @Body params: AuthKeyGrant): Deferred<BaseVo<AuthKeyVo>>
    }

    class AuthKeyVo(val tid: String? = null)

    @Suppress("unused")
    class AuthKeyGrant(
        @Param
        @SerializedName("timeout")
        val timeout: Int,
        @NoDoubleQuoteParam
        @SerializedName("allow_apis")
        val allowWebApis: String
    ) {
        @ApiName
        val api = API_NAME

        @Method
        val method = API_METHOD_GRANT

        @Version
        val version = 7
    }
}
