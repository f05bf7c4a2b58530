/*
 * Builds pair and unpair requests to one web API through a Retrofit service that the given
 * ConnectionManager creates. Each wrapper resolves the endpoint path for API_NAME and passes only
 * the fields that vary per call. The Services defaults fill in api, method, version and package.
 * Both calls return a Deferred BaseVo with no data, which the caller awaits to learn success or
 * failure.
 */
package com.zalvono.securesignin.sns

import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object PersonalNotificationWebApi {

  private const val PACKAGE_NAME = "SecureSignIn"
  private const val API_NAME = "SYNO.Core.PersonalNotification.Mobile"
  private const val API_METHOD_PAIR = "pair"
  private const val API_METHOD_UNPAIR = "unpair"

  /**
   * Sends the target id together with the name and the app and OS version strings; method defaults
   * to pair.
   */
  fun pairAsync(
    connectionManager: ConnectionManager,
    targetId: Int,
    name: String,
    appVersion: String,
    osVersion: String,
  ) = connectionManager.createApiService(Services::class.java).pairAsync(
    connectionManager.getPath(API_NAME),
    targetId = targetId,
    name = name,
    appVersion = appVersion,
    osVersion = osVersion,
  )

  fun unpairAsync(connectionManager: ConnectionManager, targetId: Int) = connectionManager.createApiService(Services::class.java).unpairAsync(
    connectionManager.getPath(API_NAME),
    targetId = targetId,
  )

  interface Services {
    // encoded = true inserts the getPath result into the URL without escaping it, so any slashes
    // or query characters in it are kept.
    @POST("webapi/{path}")
    @FormUrlEncoded
    fun pairAsync(
      @Path("path", encoded = true) path: String,
      @Field("api") api: String = API_NAME,
      @Field("method") method: String = API_METHOD_PAIR,
      @Field("version") version: Int = 1,
      @Field("target_id") targetId: Int,
      @Field("package") packageName: String = PACKAGE_NAME,
      @Field("name") name: String,
      @Field("app_version") appVersion: String,
      @Field("os_version") osVersion: String,
    ): Deferred<BaseVo<Void>>

    @POST("webapi/{path}")
    @FormUrlEncoded
    fun unpairAsync(
      @Path("path", encoded = true) path: String,
      @Field("api") api: String = API_NAME,
      @Field("method") method: String = API_METHOD_UNPAIR,
      @Field("version") version: Int = 1,
      @Field("target_id") targetId: Int,
      @Field("package") packageName: String = PACKAGE_NAME,
    ): Deferred<BaseVo<Void>>
  }
}
