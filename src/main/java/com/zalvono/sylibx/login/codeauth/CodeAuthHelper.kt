/*
 * Runs a browser-based authorization-code sign-in and then completes it through the web API with a
 * key exchange. createAuthorizationIntent builds the AppAuth request and stores its code verifier
 * in codeVerifier; codeAuth later sends that verifier with the returned code. So both calls must
 * use one instance, or the verifier must be passed to the constructor. codeAuth returns the
 * session data and NoiseData that resumeSession can use later to rebuild the exchange.
 */
package com.zalvono.sylibx.login.codeauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import com.google.gson.Gson
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.sylibx.codeauth.CustomBrowserMatcher
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.connectivity.DefaultConnectionBuilder

class CodeAuthHelper(
    context: Context,
    val codeAuthConfig: CodeAuthConfig? = null,
    var codeVerifier: String? = null
) : LogInterface {

    private val authService: AuthorizationService by lazy {
        createAuthorizationService(context)
    }

    fun requestAuthorization(activity: Activity) {
        // The caller's onActivityResult must check for request code 100 to receive the redirect.
        activity.startActivityForResult(createAuthorizationIntent(), 100)
    }

    /**
     * The intent that opens the browser on the authorization page; its result data is the redirect.
     */
    fun createAuthorizationIntent(): Intent {
        codeAuthConfig ?: throw IllegalStateException("codeAuthConfig is required when web login")
        // The token endpoint is left empty because the code is redeemed through codeAuth, not
        // through an AppAuth token request.
        val serviceConfiguration = AuthorizationServiceConfiguration(
            codeAuthConfig.getEndPointUri(),
            Uri.EMPTY
        )
        // AppAuth's builder creates a PKCE code verifier by default, which is read back below.
        val authRequest = AuthorizationRequest.Builder(serviceConfiguration,
            codeAuthConfig.clientId,
            "code",
            Uri.parse(codeAuthConfig.redirectUri)).build()
        // Kept on the instance because codeAuth must send this same verifier; a helper made later
        // must be given it, or codeAuth throws "No verifier".
        codeVerifier = authRequest.codeVerifier
        // The endpoint URI is passed as the likely target so the custom tab can prepare it.
        val intent: CustomTabsIntent = authService.createCustomTabsIntentBuilder(codeAuthConfig.getEndPointUri()).apply {
            setShowTitle(true)
        }.build()

        return authService.getAuthorizationRequestIntent(authRequest, intent)
    }

    fun destroy() {
        authService.dispose()
    }

    /**
     * Seeds NoiseHelper with rs, sends its first message with the code, and reads the server's
     * ikMessage back. The keys, rs and deviceId are then returned so resumeSession can rebuild the
     * helper.
     */
    suspend fun codeAuth(connectionManager: ConnectionManager, code: String, rs: String): Pair<AuthVo, NoiseData> {
        val session = codeAuthConfig?.session ?: throw IllegalStateException("codeAuthConfig is required for the session name")
        val helper = NoiseHelper().init(rs)
        val ik = helper.write()
        val authV7Vo = sendCodeAuthWebApi(connectionManager, code, ik, session)
        // A reply without ikMessage throws here, so no partial result is returned.
        val hash = helper.read(authV7Vo.ikMessage ?: throw NullPointerException("ikMessage is null"))
        Log.d(TAG, "handshakehash $hash")
        val authVo = AuthVo(authV7Vo.account, authV7Vo.sid, authV7Vo.deviceId, authV7Vo.synotoken, authV7Vo.isPortalPort)
        return authVo to NoiseData(helper.getPublicKeyString(), helper.getPrivateKeyString(), rs, authV7Vo.deviceId)
    }

    private suspend fun sendCodeAuthWebApi(
        connectionManager: ConnectionManager,
        code: String,
        ikMessage: String,
        session: String
    ): AuthV7WebApi.AuthV7Vo {
        val verifier = codeVerifier ?: throw IllegalArgumentException("No verifier")
        val vo = AuthV7WebApi.authAsync(connectionManager, code, verifier, ikMessage, session).await()
        // validate runs before vo.data is read.
        connectionManager.validate(vo)
        return vo.data
    }

    private fun createAuthorizationService(context: Context): AuthorizationService {
        val builder = AppAuthConfiguration.Builder()
        builder.setBrowserMatcher(CustomBrowserMatcher(context))
        builder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
        return AuthorizationService(context, builder.build())
    }

    companion object {
        const val KEY_QUERY_PARAMETER_CODE = "code"
        const val KEY_QUERY_PARAMETER_REMOTE_KEY = "rs"
        const val KEY_QUERY_SA_ACCOUNT = "account"

        /**
         * Takes the middle of three dot-separated parts, decodes it as URL-safe Base64 JSON, and
         * returns its sub. For example, "a.b" gives null, and any decode or parse error also gives
         * null.
         */
        fun parseAccountFromCode(code: String): String? {
            val parts = code.split(".")
            if (parts.size != 3) return null

            return try {
                val decoded = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP)
                val gson = Gson()
                val vo = gson.fromJson(String(decoded), AuthCodeVo::class.java)
                vo.sub
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        suspend fun resumeSession(
            connectionManager: ConnectionManager,
            noise: NoiseData,
            account: String,
            session: String
        ): AuthV7WebApi.ResumeVo {
            // The helper is rebuilt from the stored keys, so this needs no instance or verifier.
            val helper = NoiseHelper().init(noise)
            val clientToken = helper.write()
            val vo = AuthV7WebApi.resumeAsync(connectionManager, clientToken, account, session, noise.did).await()
            connectionManager.validate(vo)
            return vo.data;
        }
    }

    /**
     * Gson fills the fields by JSON name, and absent claims keep these defaults.
     */
    data class AuthCodeVo(
        var aud: String? = null,
        var challenge: String? = null,
        var exp: Int = 0,
        var iat: Int = 0,
        var iss: String? = null,
        var sub: String? = null
    )
}
