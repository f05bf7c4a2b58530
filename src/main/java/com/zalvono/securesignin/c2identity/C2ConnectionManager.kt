/*
 * Builds an authenticated Retrofit client for one identity server URL and maps its HTTP failures
 * to typed exceptions. The host has the "identity" label stripped to pick the auth host, and a
 * login state is made from the given key pair or a freshly generated one. A key provider, a sign
 * provider and a token-reading storage provider feed the auth client, whose HTTP client backs the
 * Retrofit instance that creates and caches API services. Callers check each response with
 * validate, which throws C2ExpiredException on 401 and C2Exception otherwise.
 */
package com.zalvono.securesignin.c2identity

import android.content.Context
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.c2.auth.C2AuthClient
import com.zalvono.c2.auth.crypto.DefaultSignProvider
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.interfaces.C2AuthKeyPairProvider
import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import com.zalvono.c2.auth.login.C2AuthLoginState
import com.zalvono.c2.auth.models.InvalidDateStringInfo
import com.zalvono.c2.auth.utils.getBase64
import com.zalvono.securesignin.R
import okhttp3.HttpUrl
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.KeyPair
import java.util.concurrent.ConcurrentHashMap

class C2ConnectionManager(
    context: Context,
    val url: HttpUrl,
    publicKey: String? = null,
    privateKey: String? = null,
    private var accessToken: String? = null
) {

    private val serviceMap: ConcurrentHashMap<Class<*>, Any> = ConcurrentHashMap()

    private val c2Host by lazy {
        // Lazy, so it is computed the first time loginState reads it during construction.
        C2Host.fromKnownHostname(removeIdentity(url))
    }

    /**
     * The supplied keys are used only when both are non-null; if either is missing a new key pair
     * is generated.
     */
    private val loginState: C2AuthLoginState =
        publicKey?.let { pub ->
            privateKey?.let { priv ->
                C2AuthLoginState.Raw(c2Host, pub, priv)
            }
        } ?: C2AuthLoginState.Raw.generate(c2Host)

    private val keyProvider: C2AuthKeyPairProvider = loginState.toKeyPairProvider()

    /**
     * Read from the key provider on every access rather than cached.
     */
    val publicKey: String
        get() = keyPair.public.getBase64()

    val publicKeyExported: String
        get() = signProvider.exportPublicKey()

    val privateKey: String
        get() = keyPair.private.getBase64()

    /**
     * The storage provider's token getter reads this field each time it is asked, so no client
     * rebuild is needed.
     */
    fun setAccessToken(token: String?) {
        accessToken = token
    }

    private val signProvider = DefaultSignProvider(keyProvider)

    private val keyPair: KeyPair
        get() = keyProvider.getKeyPair()

    private var storageProvider = object : C2AuthStorageProvider {
        override val token: String? get() = accessToken
        // Always reports null, and any value assigned to it is dropped.
        override var invalidDateStringInfo: InvalidDateStringInfo?
            get() = null
            set(value) {}
    }

    private val c2AuthClient = C2AuthClient(
            c2Host = loginState.c2Host,
            signProvider = DefaultSignProvider(keyProvider),
            storageProvider = storageProvider)


    /**
     * Uses the auth client's HTTP client, so every service call goes through it, with the full URL
     * as base.
     */
    private var retrofit: Retrofit = Retrofit.Builder()
            .client(c2AuthClient.client)
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

    private enum class C2ErrorCode(val code: Int, val resId: Int = R.string.error_invalid) {
        ERR_TENANT_NOT_FOUND(8303),
        ERR_USER_NOT_FOUND(8816),
        ERR_AUTHENTICATOR_NOT_FOUND(8406, R.string.auth_msg_profile_expired),
        ERR_REQUEST_TIMEOUT(8408, R.string.auth_msg_request_not_exist),
        ERR_REQUEST_NOT_FOUND(8569, R.string.auth_msg_request_not_exist),
        ERR_QR_CODE_EXPIRED(8841, R.string.auth_msg_qrcode_expired),
        ERR_VERIFY_NUMBER_NOT_MATCH(8226, R.string.auth_msg_number_not_matched),
        ERR_UNKNOWN_ACTION(8615);

        companion object {
            /**
             * Returns null for a null code or one matching no entry, e.g. 8841 gives
             * ERR_QR_CODE_EXPIRED and 1234 gives null.
             */
            fun toErrorCodeOrNull(code: Int?): C2ErrorCode? {
                return values().find { code != null && it.code == code }
            }
        }
    }

    /**
     * The message joins the HTTP text, status and server code, e.g. "Not Found [404]8303".
     */
    open class C2Exception(
        message: String,
        val code: Int,
        val errorVo: C2IdentityWebApi.ErrorVo? = null
    ) : IllegalStateException("$message [$code]${errorVo?.errorCode ?: ""}") {

        private val c2Error: C2ErrorCode? = C2ErrorCode.toErrorCodeOrNull(errorVo?.errorCode)

        /**
         * Codes with only the default string fall back to generic text plus details, e.g. status
         * 500 with server code 8303 gives the error_invalid text followed by "[500](8303)".
         */
        fun getMessage(context: Context): String {
            return if (c2Error == null || c2Error.resId == R.string.error_invalid) {
                context.getString(R.string.error_invalid) +
                        "[$code]" + (if (errorVo?.errorCode == null) "" else "(${errorVo?.errorCode})")
            } else {
                context.getString(c2Error.resId)
            }
        }

        fun isUnknownError(): Boolean {
            return c2Error == null || c2Error.resId == R.string.error_invalid
        }
    }

    class C2ExpiredException : C2Exception("Session expired", 401)

    companion object {

        /**
         * Drops every "identity" label, e.g. host "a.identity.b" becomes "a.b".
         */
        fun removeIdentity(url: HttpUrl): String {
            return url.host.split(".").filterNot { it == "identity" }.joinToString(".")
        }

        /**
         * Returns normally on success; a 401 skips body parsing.
         */
        fun validate(response: Response<*>) {
            if (!response.isSuccessful) {
                if (response.code() == 401) {
                    throw C2ExpiredException()
                } else {
                    var error: C2IdentityWebApi.ErrorVo? = null
                    // Parse failures are swallowed, leaving the error null.
                    try {
                        error = Gson().fromJson(
                            response.errorBody()?.charStream(),
                            C2IdentityWebApi.ErrorVo::class.java
                        )
                    } catch (e: Exception) {
                    }
                    throw C2Exception(response.message(), response.code(), error)
                }
            }
        }
    }

    /**
     * Once a proxy is stored for a class, later calls return that stored instance.
     */
    fun <T> createApiService(serviceClass: Class<T>): T {
        if (serviceMap[serviceClass] == null) {
            serviceMap[serviceClass] = retrofit.create(serviceClass) as Any
        }

        @Suppress("UNCHECKED_CAST")
        return serviceMap[serviceClass] as T
    }

    fun validate(response: Response<*>) {
        Companion.validate(response)
    }

    suspend fun logout() {
        c2AuthClient.logout()
    }
}
