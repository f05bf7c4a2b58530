/*
 * Builds a per-host OkHttp client and a Retrofit auth API on top of the shared `C2Auth.client`.
 * Requests pass through interceptors in the order added: IO-exception wrapping, the hook's
 * `beforeAuth` additions, invalid-date handling, signing/auth, then the hook's `afterAuth`
 * additions. `logout` goes through that pipeline, and `refreshConnections` drops pooled
 * connections.
 */
package com.zalvono.c2.auth

import com.zalvono.c2.auth.api.AuthApi
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.interceptors.AuthInterceptor
import com.zalvono.c2.auth.interceptors.IOExceptionWrappingInterceptor
import com.zalvono.c2.auth.interceptors.InvalidDateStringInterceptor
import com.zalvono.c2.auth.interfaces.C2AuthSignProvider
import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class C2AuthClient(
    c2Host: C2Host,
    signProvider: C2AuthSignProvider,
    storageProvider: C2AuthStorageProvider,
    builderHook: AuthClientBuilderHook? = null,
    cookieJar: CookieJar? = null
) {
    val client: OkHttpClient

    internal val authApi: AuthApi

    init {
        // `newBuilder` shares the base client's connection pool. `also` discards the hook's return
        // value, so a hook must change the builder it receives.
        val clientBuilder = C2Auth.client
            .newBuilder()
            .apply { cookieJar?.let { cookieJar(it) } }
            .addInterceptor(IOExceptionWrappingInterceptor())
            .also { builderHook?.beforeAuth(it) }
            .addInterceptor(InvalidDateStringInterceptor(storageProvider))
            .addInterceptor(AuthInterceptor(signProvider, storageProvider))
            .also { builderHook?.afterAuth(it) }

        client = clientBuilder.build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://auth.${c2Host.hostname}/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()

        authApi = AuthApi(retrofit)
    }

    suspend fun logout(): Response<Unit> {
        return authApi.postLogout()
    }

    /**
     * Elicits a call to revoke open connections, requiring future requests to reestablish connections.
     */
    internal fun refreshConnections() {
        // The pool is shared with `C2Auth.client` and with any other client derived from it, so
        // this evicts their idle connections too.
        client.connectionPool.evictAll()
    }
}
