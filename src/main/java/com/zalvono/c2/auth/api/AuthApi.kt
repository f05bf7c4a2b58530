/*
 * Wraps a Retrofit-built IAuthApi and forwards every interface call to it. It also adds suspend
 * helpers that turn any non-2xx response into an HttpException. getAuthToken goes one step further
 * and returns the token from the X-C2-Authorization response header.
 */
package com.zalvono.c2.auth.api

import com.zalvono.c2.auth.api.models.LoginResponse
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Header
import retrofit2.http.Query

@Suppress("unused")
internal class AuthApi(retrofit: Retrofit) : IAuthApi {
  /**
   * Retrofit builds each request from IAuthApi's annotations, so the overrides below only forward
   * to this proxy.
   */
  private val delegate: IAuthApi = retrofit.create(IAuthApi::class.java)

  suspend fun getCookies(token: String): Response<Unit> {
    val response = getCookiesResponse(token)
    return response.ensureSuccessful()
  }

  /**
   * Fails with HttpException on a non-2xx status. It fails with IllegalStateException when the
   * status is 2xx but the header is absent.
   */
  suspend fun getAuthToken(token: String): String {
    val response = getAuthTokenResponse(token)
    response.ensureSuccessful()
    // OkHttp header lookup ignores case, so a header sent as x-c2-authorization also matches.
    return response.headers()["X-C2-Authorization"]
      ?: throw IllegalStateException("Token API is successful but no token exists")
  }

  suspend fun postLogout(): Response<Unit> {
    val response = postLogoutResponse()
    return response.ensureSuccessful()
  }

  /**
   * A status in 200..299 passes and the same response is returned for chaining. A status such as
   * 401 throws an HttpException that carries this response.
   */
  private fun Response<Unit>.ensureSuccessful(): Response<Unit> {
    if (!isSuccessful) {
      throw HttpException(this)
    }

    return this
  }

  /**
   * An override inherits the interface's default values, so callers can omit hostName and
   * deviceName here. Those values are then passed on explicitly.
   */
  override suspend fun getAuth(
    @Query("redirect_url") redirectUrl: String,
    @Query("action") action: String?,
    @Query("scope") scope: String?,
    @Query("login_hint") loginHint: String?,
    @Header("X-C2-Public-Key") publicKey: String,
    @Header("X-C2-Host-Name") hostName: String,
    @Header("X-C2-Device-Name") deviceName: String,
  ): LoginResponse = delegate.getAuth(
    redirectUrl = redirectUrl,
    action = action,
    scope = scope,
    loginHint = loginHint,
    publicKey = publicKey,
    hostName = hostName,
    deviceName = deviceName,
  )

  override suspend fun getAuthTokenResponse(@Header("X-C2-Token") token: String): Response<Unit> =
    delegate.getAuthTokenResponse(token)

  override suspend fun getCookiesResponse(@Header("X-C2-Token") token: String): Response<Unit> =
    delegate.getCookiesResponse(token)

  override suspend fun postLogoutResponse(): Response<Unit> = delegate.postLogoutResponse()
}
