/*
 * Runs an OpenID Connect authorization-code sign-in through AppAuth and keeps the resulting
 * AuthState. requestAuthorization fetches the issuer's discovery document, then authorize builds a
 * consent-prompted code request and opens it in a custom tab with startActivityForResult. The
 * returned Intent goes to parseAuthorizationResponseFromIntent, which replaces authState and
 * exchanges the code for tokens asynchronously. The token getters, refreshToken and save all read
 * the same authState, so load or a finished sign-in has to come first. save, load and clear store
 * that state through BackupAuthStateRepository, and destroy disposes the lazily created
 * AuthorizationService.
 */
package com.zalvono.securesignin.backup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log

import com.google.gson.Gson
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.R
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.sylibx.codeauth.CustomBrowserMatcher
import com.zalvono.sylibx.passcode.PassCodeObserver

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.AuthorizationServiceDiscovery
import net.openid.appauth.connectivity.DefaultConnectionBuilder

import org.json.JSONException
import org.json.JSONObject

/**
 * Handles authorization and authorization state management via the AppAuth-Android library.
 */
@SuppressLint("StaticFieldLeak")
@Suppress("DEPRECATION")
class OauthHelper private constructor(context: Context) : LogInterface {

    companion object {
        /**
         * Intent extra key that getDiscoveryDocFromIntent reads for a discovery document's JSON
         * text.
         */
        private const val EXTRA_AUTH_SERVICE_DISCOVERY = "authServiceDiscovery"
        /**
         * Space-separated scopes sent on every authorization request; under OIDC, offline_access
         * asks for the refresh token that refreshToken later uses.
         */
        private const val OIDC_SCOPE = "openid userinfo offline_access key storage"

        private const val BUFFER_SIZE = 1024
        /**
         * The login result comes back to the launching activity's onActivityResult under this
         * request code.
         */
        const val REQUEST_ACCOUNT_LOGIN = 51


        /**
         * The returned helper has no AuthState, so isAuthorized stays false until a sign-in
         * completes or load runs.
         */
        fun create(context: Context): OauthHelper {
            return OauthHelper(context)
        }

        fun load(context: Context): OauthHelper {
            return OauthHelper(context).also {
                it.load()
            }
        }

        /**
         * Read from AppConfig on first access, not when the class loads.
         */
        private val config: OauthConfig by lazy { AppConfig.oauth }

        /**
         * Initialized together with the companion, so the first use of the companion already
         * forces config to load.
         */
        val RESOURCE_PROVIDER: String = config.RESOURCE_PROVIDER


        @Throws(IOException::class)
        private fun readStream(stream: InputStream?): String {
            if (stream == null) {
                throw IOException("stream is null")
            }
            val bufferedReader = BufferedReader(InputStreamReader(stream))
            return StringBuilder().also {
                val buffer = CharArray(BUFFER_SIZE)
                while (true) {
                    val readLength = bufferedReader.read(buffer, 0, BUFFER_SIZE)
                    // read returns -1 only at end of stream; otherwise only readLength chars of
                    // the buffer are new, so only those are appended.
                    if (readLength == -1) {
                        break
                    }
                    it.append(buffer, 0, readLength)
                }
            }.toString()
        }

        fun getAuthorizationExceptionDescription(
            context: Context,
            authException: AuthorizationException
        ): String {
            // A network error gets the plain connect-fail text; any other error adds its
            // description in parentheses, and a null description prints as "null".
            return if (authException == AuthorizationException.GeneralErrors.NETWORK_ERROR) {
                context.getString(R.string.backup_msg_connect_fail)
            } else {
                context.getString(R.string.backup_msg_connect_fail) + " (${authException.errorDescription})"
            }
        }

        /**
         * Takes the middle part of a three-part token such as "h.p.s", decodes it as URL-safe
         * base64 and maps the JSON claims onto UserInfoVo. A null token, a token that does not
         * have exactly three parts, or any decode or parse error gives null.
         */
        fun getUserInfoFromIdToken(idToken: String?): UserInfoVo? {
            if (idToken == null) {
                return null
            }

            val idTokenPayload = idToken.split(".")
            if (idTokenPayload.size != 3) {
                return null
            }

            return try {
                Base64.decode(idTokenPayload[1], Base64.URL_SAFE or Base64.NO_WRAP)
                    ?.let {
                        Gson().fromJson(it.toString(Charsets.UTF_8), UserInfoVo::class.java)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }

    /**
     * Only the application context is kept, so no Activity passed to create or load is retained
     * here.
     */
    private val context = context.applicationContext
    private var redirectActivity: Class<*>? = null

    /**
     * Built on first use with the custom browser matcher; destroy disposes it.
     */
    private val authService by lazy {
        val appAuthConfig = AppAuthConfiguration.Builder()
            .setBrowserMatcher(CustomBrowserMatcher(context))
            .setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
            .build()
        AuthorizationService(context, appAuthConfig)
    }

    /**
     * Null until load, a sign-in result or clear; clear sets an empty, unauthorized AuthState
     * instead of null.
     */
    private var authState: AuthState? = null
    val isAuthorized: Boolean get() = authState?.isAuthorized ?: false

    val authIdToken: String? get() = authState?.idToken
    val accessToken: String? get() = authState?.accessToken

    interface RequestAuthCallback {
        fun onRequestFail(exception: Exception)
    }

    /**
     * Returns immediately. The callback reports only a failed discovery fetch or an exception
     * thrown while building or launching the request. The login result itself arrives later as an
     * activity result.
     */
    fun requestAuthorization(
        activity: Activity,
        redirectActivity: Class<*>,
        requestAuthCallback: RequestAuthCallback? = null,
    ) {
        /*
         * First fetch the remote discovery document, from which the service endpoints are taken.
         */
        this.redirectActivity = redirectActivity
        // An issuer X gives the discovery URL X/.well-known/openid-configuration.
        AuthorizationServiceConfiguration.fetchFromUrl(
            Uri.parse(config.OIDC_ISSUER + "/.well-known/openid-configuration"),
        ) { serviceConfiguration, e ->
            if (e != null) {
                Log.w(
                    TAG,
                    "Failed to retrieve configuration for ${config.OIDC_ISSUER}",
                    e
                )
                requestAuthCallback?.onRequestFail(e)
            } else {
                Log.d(
                    TAG,
                    "configuration retrieved for ${config.OIDC_ISSUER}, proceeding"
                )
                try {
                    // Exceptions thrown while building or launching the request are caught here
                    // and go to the callback instead of escaping the AppAuth callback.
                    authorize(activity, serviceConfiguration!!)
                } catch (ex: Exception) {
                    requestAuthCallback?.onRequestFail(ex)
                }
            }
        }
    }

    private fun authorize(
        activity: Activity,
        authServiceConfiguration: AuthorizationServiceConfiguration,
    ) {
        /*
         * Build the authorization request and launch it in a custom tab.
         */

        val authRequestBuilder = AuthorizationRequest.Builder(
            authServiceConfiguration,
            config.OIDC_CLIENT_ID,
            "code",
            Uri.parse(getRedirectUri())
        )
            .setScope(OIDC_SCOPE)
            .setPrompt(AuthorizationRequest.Prompt.CONSENT)

        // The audience parameter is sent only when getOtpLink returns a value, which happens only
        // when OTP data exists.
        getOtpLink()?.let {
            authRequestBuilder.apply {
                setAdditionalParameters(
                    mapOf(
                        "audience" to it
                    )
                )
            }
        }
        val authRequest = authRequestBuilder.build()


        // RESOURCE_PROVIDER is handed to the custom tab as a likely URL hint.
        val customTabIntent = authService.createCustomTabsIntentBuilder(
            Uri.parse(RESOURCE_PROVIDER)
        )
            .setShowTitle(true)
            .build()

        val authIntent = authService.getAuthorizationRequestIntent(
            authRequest,
            customTabIntent
        )
        // Called before startActivityForResult, so the flag is already set when the app leaves for
        // the custom tab.
        PassCodeObserver.getInstance().setSkipPassCode(true)
        activity.startActivityForResult(authIntent, REQUEST_ACCOUNT_LOGIN)
    }

    /**
     * Serializes the current authState to JSON; if authState is null, the saved record holds a
     * null string.
     */
    fun save() {
        BackupAuthStateRepository().saveData(
            context,
            BackupAuthStateRepository.BackupAuthState(
                authStateJsonSerializedString = authState?.jsonSerializeString()
            )
        )
    }

    fun load() {
        authState = BackupAuthStateRepository().getBackupAuthState(context)
    }

    /**
     * Resets memory to an empty state and wipes the stored copy, so a later load does not bring
     * back the old tokens.
     */
    fun clear() {
        authState = AuthState()
        BackupAuthStateRepository().clearData(context)
    }

    /**
     * Returns true only when an authorization response arrived and the code exchange started. A
     * null Intent or one with no AppAuth result returns false without calling the callback. An
     * authorization error returns false after calling the callback at once. On success the
     * callback runs later, when the token request finishes.
     */
    fun parseAuthorizationResponseFromIntent(
        intent: Intent?,
        authStateUpdateCallback: (AuthState, Exception?) -> Unit
    ): Boolean {
        if (intent == null) {
            Log.d(TAG, "NO Intent received")
            return false
        }
        Log.d(TAG, "Intent received")

        val authorizationResponse = AuthorizationResponse.fromIntent(intent)
        val authorizationException = AuthorizationException.fromIntent(intent)

        if (authorizationResponse == null && authorizationException == null) {
            return false
        }

        // At this point, we have received a result from the authorization service and
        // should deal with it. This will be broadly of two forms: successful authorization
        // resulting in an authorization code, or an unsuccessful auth resulting in an
        // error
        authState = AuthState(authorizationResponse, authorizationException)

        // The response is checked first, so a response wins if both are somehow present.
        when {
            /*
             * This is the first case; authorization has completed successfully, and now we
             * can use the authorization code in the response to perform the initial token request.
             */
            authorizationResponse != null -> {
                Log.d(TAG, "Received AuthorizationResponse.")
                exchangeAuthorizationCode(authorizationResponse, authStateUpdateCallback)
            }

            /*
             * We were unable to authorize for the requested reason. No further communication
             * with the token endpoint is necessary.
             */
            authorizationException != null -> {
                Log.i(TAG, "Authorization failed: $authorizationException")
                // authState was just assigned, so the non-null assertion holds.
                authStateUpdateCallback(authState!!, authorizationException)
                return false
            }
        }

        return true
    }

    /**
     * Initiates a code exchange request with the token endpoint, in order to
     * exchange an authorization code for an ID and/or access token.
     */
    private fun exchangeAuthorizationCode(
        authorizationResponse: AuthorizationResponse,
        authStateUpdateCallback: (AuthState, Exception?) -> Unit
    ) {
        // authState is read when the token response arrives; if it is null by then, the callback
        // is skipped. Unlike refreshToken, this does not call save, so the callback must persist
        // the new tokens.
        authService.performTokenRequest(
            authorizationResponse.createTokenExchangeRequest()
        ) { response, ex ->
            Log.d(TAG, "Token request complete")
            authState?.let {
                it.update(response, ex)
                authStateUpdateCallback(it, ex)
            }
        }
    }

    /**
     * Reports an error at once, with no request, when no AuthState is held. Otherwise it sends the
     * stored refresh token, records the response or error in the state, saves it and passes it on,
     * even when ex is non-null.
     */
    fun refreshToken(authStateUpdateCallback: (AuthState?, Exception?) -> Unit) {
        Log.w(TAG, "Start to refresh token")
        // Captured locally so the response updates this state even if authState is replaced while
        // the request is in flight.
        val state = authState
        if (state == null) {
            authStateUpdateCallback(
                null,
                Exception("authState should not be null")
            )
            return
        }
        authService.performTokenRequest(
            state.createTokenRefreshRequest()
        ) { response, ex ->
            Log.d(TAG, "Token request complete")
            state.update(response, ex)
            // Saved before the callback, so the stored tokens are already current when the caller
            // reacts.
            save()
            authStateUpdateCallback(state, ex)
        }
    }

    /**
     * Returns null when the extra is absent; unparsable JSON or a missing required field is
     * rethrown as IllegalStateException.
     */
    private fun getDiscoveryDocFromIntent(intent: Intent): AuthorizationServiceDiscovery? {
        val json = intent.getStringExtra(EXTRA_AUTH_SERVICE_DISCOVERY) ?: return null
        return try {
            AuthorizationServiceDiscovery(JSONObject(json))
        } catch (ex: JSONException) {
            throw IllegalStateException("Malformed JSON in discovery doc")
        } catch (ex: AuthorizationServiceDiscovery.MissingArgumentException) {
            throw IllegalStateException("Malformed JSON in discovery doc")
        }
    }

    /**
     * Instance shortcut that supplies the helper's application context.
     */
    fun getAuthorizationExceptionDescription(authException: AuthorizationException): String {
        return getAuthorizationExceptionDescription(context, authException)
    }


    /**
     * After this, requests through the disposed AuthorizationService fail, so call it only once
     * the helper is finished with.
     */
    fun destroy() {
        authService.dispose()
    }

    /**
     * Under OAuth this must match a redirect URI registered for OIDC_CLIENT_ID at the issuer, or
     * the authorization server rejects the request.
     */
    private fun getRedirectUri(): String {
        return "synology-securesignin-cn://account/login"
    }

    /**
     * Non-null only when OtpRepository.dataOrEmpty is non-empty.
     */
    private fun getOtpLink(): String? {
        return if (OtpRepository.dataOrEmpty.isNotEmpty()) {
            "otp.cn.scheme"
        } else {
            null
        }
    }

}
