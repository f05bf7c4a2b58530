package com.zalvono.sylibx.codeauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import com.google.gson.Gson
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import java.util.Objects
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.connectivity.DefaultConnectionBuilder

class CodeAuthHelper(context: Context, val codeAuthConfig: CodeAuthConfig? = null) : LogInterface {

    private val authService: AuthorizationService by lazy {
        createAuthorizationService(context)
    }

    var codeVerifier: String? = null

    fun requestAuthorization(activity: Activity) {
        codeAuthConfig ?: throw IllegalStateException("codeAuthConfig is required when web login")
        val serviceConfiguration = AuthorizationServiceConfiguration(
            codeAuthConfig.endPointUri,
            Uri.EMPTY
        )
        val authRequest = AuthorizationRequest.Builder(serviceConfiguration,
            codeAuthConfig.clientId,
            "code",
            Uri.parse(codeAuthConfig.redirectUri)).build()
        // Kept on the instance because codeAuth must send this same verifier; call codeAuth on the
        // helper that started the request, or it throws "No verifier".
        codeVerifier = authRequest.codeVerifier
        val intent: CustomTabsIntent = authService.createCustomTabsIntentBuilder(codeAuthConfig.endPointUri).apply {
            setShowTitle(true)
        }.build()

        val authIntent: Intent = authService.getAuthorizationRequestIntent(authRequest, intent)

        // The result reaches the activity's onActivityResult with request code 100.
        activity.startActivityForResult(authIntent, 100)
    }

    fun destroy() {
        authService.dispose()
    }

    suspend fun codeAuth(connectionManager: ConnectionManager, code: String, rs: String, session: String): NoiseData {
        // write must run before read on the same helper; read takes the ikMessage the server
        // returns for the message written here.
        val helper = NoiseHelper().init(rs)
        val ik = helper.write()
        val authV7Vo = sendCodeAuthWebApi(connectionManager, code, ik, session)
        val hash = helper.read(Objects.requireNonNull(authV7Vo.ikMessage, "ikMessage is null"))
        Log.d(TAG, "handshakehash $hash")
        // Keeps the key pair and rs so resumeSession can rebuild the handshake without a new code.
        return NoiseData(helper.publicKeyString, helper.privateKeyString, rs, authV7Vo.deviceId)
    }

    private suspend fun sendCodeAuthWebApi(
        connectionManager: ConnectionManager,
        code: String,
        ikMessage: String,
        session: String
    ): AuthV7WebApi.AuthV7Vo {
        val verifier = codeVerifier ?: throw IllegalArgumentException("No verifier")
        val vo = AuthV7WebApi.authAsync(connectionManager, code, verifier, ikMessage, session).await()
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
         * Expects three dot-separated parts whose middle is URL-safe Base64 JSON; returns its sub,
         * or null for any other part count or a decode or parse error.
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
            val helper = NoiseHelper().init(noise)
            val clientToken = helper.write()
            val vo = AuthV7WebApi.resumeAsync(connectionManager, clientToken, account, session, noise.did).await()
            connectionManager.validate(vo)
            return vo.data;
        }
    }

    /**
     * Defaults on every field give Gson a no-arg constructor, so absent claims stay null or 0.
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
