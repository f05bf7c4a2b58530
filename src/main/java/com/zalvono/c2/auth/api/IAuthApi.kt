/*
 * Declares the auth service's Retrofit endpoints: a login GET parsed into LoginResponse, token and
 * cookie GETs authenticated by the X-C2-Token header, and a logout POST. The last three return a
 * raw Response<Unit>, so callers check status and headers themselves.
 */
package com.zalvono.c2.auth.api

import android.os.Build
import com.zalvono.c2.auth.api.models.LoginResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

internal interface IAuthApi {
  @GET("/api/v1/auth?access_token_method=redirect-query&state=login&prompt=login")
  suspend fun getAuth(
    @Query("redirect_url") redirectUrl: String,
    @Query("action") action: String?,
    @Query("scope") scope: String?,
    @Query("login_hint") loginHint: String?,
    @Header("X-C2-Public-Key") publicKey: String,
    @Header("X-C2-Host-Name") hostName: String = "Android ${Build.VERSION.RELEASE}",
    @Header("X-C2-Device-Name") deviceName: String = Build.MODEL,
  ): LoginResponse

  @GET("/api/v1/tokens")
  suspend fun getAuthTokenResponse(@Header("X-C2-Token") token: String): Response<Unit>

  @GET("/api/v1/cookies")
  suspend fun getCookiesResponse(@Header("X-C2-Token") token: String): Response<Unit>

  @POST("/api/v1/logout")
  suspend fun postLogoutResponse(): Response<Unit>
}
