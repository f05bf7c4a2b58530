/*
 * Reads the server's authenticator info and compares dotted version strings. getAsync obtains an
 * AuthInfoServices implementation and the API entry, with its path and max version, from the
 * ConnectionManager. It then posts a form-encoded request whose reply arrives as a Deferred BaseVo
 * wrapping a nullable AuthInfoVo. isCompatibleVersion is independent of this flow and keeps no
 * state.
 */
package com.zalvono.securesignin.login

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object AuthInfoWebApi {
    private const val API_NAME = "SYNO.SecureSignIn.Authenticator.Info"
    private const val API_METHOD_GET = "get"

    class PkgNotEnableException : Exception("Package not enabled")
    class AppVersionNotSupportException : Exception("App version not support")

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<AuthInfoVo?>> {
        val service = connectionManager.createApiService(AuthInfoServices::class.java)
        val api = connectionManager.getApi(API_NAME)
        val path = api.path
        /**
         * Version 2 is requested whenever the server reports a max above 1, otherwise version 1;
         * for example, maxVersion 3 sends 2 and maxVersion 1 sends 1.
         */
        val version = if(api.maxVersion > 1) {
            2
        } else {
            1
        }

        return service.getAsync(path, API_NAME, API_METHOD_GET, version = version)
    }

    /**
     * Returns true when either argument is null or a compared part fails to parse as an Int.
     * Otherwise it walks the dot-separated parts of minVersion, and the first unequal pair decides
     * the result; if every part is equal up to minVersion's length, the versions are compatible.
     * For example, app "2.0" against min "1.9" returns true at 1<2, and app "1.2.3" against min
     * "1.2" returns true because the extra app parts are never read.
     */
    fun isCompatibleVersion(appVersion: String?, minVersion: String?): Boolean {
        if (minVersion == null) {
            return true
        }
        if (appVersion == null) {
            return true
        }

        try {
            val versionStringParts = appVersion.split(".")

            val minVersionParts = minVersion.split(".")
            minVersionParts.forEachIndexed { index, part ->
                val minNumber = part.toInt()
                // A missing app part counts as 0, so app "1.2" against min "1.2.1" compares 1=1,
                // then 2=2, then 1>0, and returns false.
                val versionNumber = if (index >= versionStringParts.size) 0 else versionStringParts[index].toInt()
                if (minNumber > versionNumber) {
                    return false
                }
                if (minNumber < versionNumber) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // unexpected, don't check version
        }
        return true
    }

    /**
     * Gson-mapped reply body in which every field is nullable and defaults to null, so callers
     * must handle absent values.
     */
    class AuthInfoVo (
        @SerializedName("hostname") val hostname: String? = null,
        @SerializedName("app_android_support_version") val appAndroidSupportVersion: String? = null,
        @SerializedName("dsm_hw_id") val hwId: String? = null,
        @SerializedName("pkg_enable") val pkgEnable: Boolean? = null,
        @SerializedName("sa_enable") val saEnable: Boolean? = null,
    )

    /**
     * Form-encoded POST to webapi/{path} that sends api, method and version as form fields;
     * getAsync passes all three explicitly rather than relying on these defaults.
     */
    private interface AuthInfoServices {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1
        ): Deferred<BaseVo<AuthInfoVo?>>
    }
}
