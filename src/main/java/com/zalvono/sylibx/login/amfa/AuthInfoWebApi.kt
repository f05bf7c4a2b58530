/*
 * Holds the Retrofit call for the authenticator info API and a dotted-version comparison helper.
 * getAsync creates the service from ConnectionManager, looks up the path registered for API_NAME,
 * and posts the api, method and version form fields. The result is a Deferred of BaseVo wrapping
 * AuthInfoVo.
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

object AuthInfoWebApi {

    private const val API_NAME = "SYNO.SecureSignIn.Authenticator.Info"
    /**
     * Passed explicitly, so requests send version 2 rather than the interface default of 1.
     */
    private const val API_VERSION = 2
    private const val API_METHOD_GET = "get"

    fun getAsync(connectionManager: ConnectionManager): Deferred<BaseVo<AuthInfoVo>> {
        val services = connectionManager.createApiService(AuthInfoServices::class.java)
        // Fills the {path} segment of "webapi/{path}".
        val path = connectionManager.getApi(API_NAME).path

        return services.getAsync(
            path = path,
            version = API_VERSION,
        )
    }

    fun isCompatibleVersion(appVersion: String?, minVersion: String?): Boolean {
        // A missing version on either side counts as compatible.
        if (minVersion == null) {
            return true
        }
        if (appVersion == null) {
            return true
        }
        try {
            val appVersionLevels = appVersion.split(".")
            val minVersionLevels = minVersion.split(".")

            // Compares level by level over minVersion's length, and the first differing level
            // decides. With app "7.1" and min "7.0.2", the second level gives 0 < 1, so the result
            // is true. With app "7" and min "7.0.1", the third level gives 1 > 0, so the result is
            // false.
            for ((i, minVersionLevel) in minVersionLevels.withIndex()) {
                val min = minVersionLevel.toInt()
                val app = if (i >= appVersionLevels.size) {
                    // missing levels count as 0
                    0
                } else {
                    appVersionLevels[i].toInt()
                }
                if (min > app) {
                    return false
                } else if (min < app) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    private interface AuthInfoServices {
        /**
         * Every parameter is sent as a form-encoded field in the POST body, except path, which
         * goes into the URL.
         */
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_GET,
            @Field("version") version: Int = 1,
        ): Deferred<BaseVo<AuthInfoVo>>
    }

    /**
     * Gson maps the JSON keys named in SerializedName; every field is nullable so absent keys read
     * as null.
     */
    class AuthInfoVo(
        @SerializedName("hostname")
        val hostname: String? = null,
        @SerializedName("amfa_android_support_version")
        val amfaAndroidSupportVersion: String? = null,
        @SerializedName("dsm_hw_id")
        val hwId: String? = null,
        @SerializedName("pkg_enable")
        val pkgEnable: Boolean? = null,
        @SerializedName("sa_enable")
        val saEnable: Boolean? = null,
    )
}
