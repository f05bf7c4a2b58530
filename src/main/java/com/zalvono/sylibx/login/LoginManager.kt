package com.zalvono.sylibx.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.google.gson.Gson
import com.zalvono.securesignin.core.webapi.AuthRelayInterceptor
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.api.AuthWebApi
import com.zalvono.sylibx.login.codeauth.CodeAuthConfig
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.interfaces.AmfaRegisterable
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.LogoutHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor
import com.zalvono.sylibx.webapi.SynoClearableCookieJar
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.io.IOException
import java.net.ConnectException
import java.net.CookieManager
import java.net.HttpCookie
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import androidx.activity.result.ActivityResultLauncher

/**
 * Signs in to a server: finds the URL that answers, then signs in with a password (and OTP code) or
 * through the browser with a code, and reports to the handlers on the main thread. Subclasses hook
 * [doLoginFinish] to do their own work once the server accepted the sign-in.
 */
open class LoginManager(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val loginHandler: LoginHandler?,
    private val logoutHandler: LogoutHandler? = null,
    private val webLoginHandler: WebLoginHandler? = null
) {
    private val appContext: Context = context.applicationContext

    /** Cookies of the sign-in, in memory until [copyCookie] keeps them. */
    private val cookieManager = CookieManager()
    var libCookieJar: ClearableCookieJar? = SynoClearableCookieJar(cookieManager)
        private set
    var loginJob: Job? = null
        private set
    private var loginData: LoginData? = null
    private var connectionManager: ConnectionManager? = null
    private var codeVerifier: String? = null

    open fun getOtpUrl(): String? = null

    /**
     * Browser sign-in needs SYNO.API.Auth version 7. The second value tells whether the address
     * is a portal port, where the browser sign-in cannot come back; the API list cannot tell, so
     * the base reports false.
     */
    open suspend fun isSupportWebLogin(connectionManager: ConnectionManager, redirectUri: String?): Pair<Boolean, Boolean> =
        (connectionManager.containApi(API_AUTH) && connectionManager.getApi(API_AUTH).maxVersion >= 7) to false

    /**
     * Queries the API list on each possible URL in turn and keeps the first that answers; a
     * network error moves on to the next URL, any other error stops.
     */
    suspend fun doQueryAll(loginData: LoginData) = withContext(Dispatchers.IO) {
        this@LoginManager.loginData = loginData
        val urls = loginData.baseUrl?.let { listOf(it) }
            ?: SynoLoginUtil.getPossibleUrlList(appContext, loginData.userInputAddress, loginData.isHttps).map { it.toString().toHttpUrl() }
        var lastError: Exception = IOException("No URL for ${loginData.userInputAddress}")
        for (url in urls) {
            val conn = ConnectionManager(appContext, url, loginData.account, loginData.userInputAddress, libCookieJar)
            val apis = try {
                conn.queryAllAsync()
            } catch (e: IOException) {
                if (e is WebApiException || e is javax.net.ssl.SSLException) throw e
                lastError = e
                continue
            }
            loginData.baseUrl = url
            loginHandler?.validateQueryAll(apis, loginData)
            onQueryAllSuccess(conn, apis)
            return@withContext
        }
        throw lastError
    }

    open fun onQueryAllSuccess(connectionManager: ConnectionManager, allAPIs: Map<String, ApiVo>) {
        this.connectionManager = connectionManager
    }

    /**
     * Signs in with a password; an OTP code goes with it once the server asked for one. The
     * server's OTP answers (403, 404, 406) go to [LoginHandler.onOtpError].
     */
    fun login(loginData: LoginData, password: String, otpCode: String?): Job = launchLogin(loginData) {
        doQueryAll(loginData)
        switchAccountNoiseGetter?.invoke(loginData)?.let { loginData.noise = it }
        val conn = connectionManager!!
        val vo = withContext(Dispatchers.IO) {
            AuthWebApi.loginAsync(conn, loginData.account, password, otpCode, SynoLoginUtil.getAuthSessionName(appContext)).await()
        }
        try {
            conn.validate(vo)
        } catch (e: WebApiException) {
            if (e.code in OTP_ERROR_CODES) {
                loginHandler?.onOtpError(e, loginData, false)
                return@launchLogin
            }
            throw e
        }
        loginHandler?.validateAfterAuthenticated(conn, loginData)
        doLoginFinish(vo.data, loginData)
    }

    /**
     * Finds the server of [loginData] and asks whether it takes a browser sign-in; the answer goes
     * to [WebLoginHandler.onCheckWebLoginSuccess].
     */
    fun checkSupportWebLogin(loginData: LoginData): Job = launchLogin(loginData) {
        doQueryAll(loginData)
        val conn = connectionManager!!
        val (isSupport, isInvalidPortalPort) = isSupportWebLogin(conn, SynoLoginUtil.getRedirectUri(appContext))
        if (!isSupport || webLoginHandler?.isSupportWebLogin(conn) == false) {
            throw WebApiException(WebApiErrorCode.WEBAPI_ERR_NOT_SUPPORTED_VERSION)
        }
        webLoginHandler?.onCheckWebLoginSuccess(isSupport, isInvalidPortalPort)
    }

    /**
     * Opens the browser on the server's sign-in page; the launcher's result carries the redirect
     * for [doCodeAuth].
     */
    fun launchWebLogin(launcher: ActivityResultLauncher<Intent>) {
        val data = loginData ?: throw IllegalStateException("checkSupportWebLogin must run first")
        val helper = CodeAuthHelper(appContext, codeAuthConfig(data))
        launcher.launch(helper.createAuthorizationIntent())
        codeVerifier = helper.codeVerifier
    }

    open fun doCodeAuth(uri: Uri?) {
        val data = loginData ?: throw IllegalStateException("No sign-in in progress")
        exchangeCode(uri, data)
    }

    /** A vendor-account sign-in: the account comes from the redirect instead of the form. */
    open fun doCodeAuthForSynologyAccount(uri: Uri?, saAccount: String) {
        val data = loginData ?: throw IllegalStateException("No sign-in in progress")
        exchangeCode(uri, LoginData(data.userInputAddress, saAccount, data.rememberMe, data.baseUrl))
    }

    private fun exchangeCode(uri: Uri?, form: LoginData) {
        val code = uri?.getQueryParameter(CodeAuthHelper.KEY_QUERY_PARAMETER_CODE)
        val rs = uri?.getQueryParameter(CodeAuthHelper.KEY_QUERY_PARAMETER_REMOTE_KEY)
        if (code == null || rs == null) throw IllegalArgumentException("The redirect has no code")
        // The account signed in to is the one the code names, before the form's or the redirect's.
        val data = CodeAuthHelper.parseAccountFromCode(code)?.let { LoginData(form.userInputAddress, it, form.rememberMe, form.baseUrl) } ?: form
        launchLogin(data) {
            // A vendor-account sign-in names its account only now: its API list is queried under it.
            val conn = connectionManager?.takeIf { it.account == data.account } ?: run { doQueryAll(data); connectionManager!! }
            val (authVo, noise) = CodeAuthHelper(appContext, codeAuthConfig(data), codeVerifier).codeAuth(conn, code, rs)
            data.noise = noise
            loginHandler?.validateAfterAuthenticated(conn, data)
            doLoginFinish(authVo, data)
        }
    }

    private fun codeAuthConfig(data: LoginData) = CodeAuthConfig(
        data.userInputAddress, data.baseUrl!!, realUrl(data.baseUrl!!), SynoLoginUtil.getAuthClientId(appContext),
        SynoLoginUtil.getRedirectUri(appContext), SynoLoginUtil.getAuthSessionName(appContext), data.account, getOtpUrl()
    )

    /** Where requests to [url] really go: a QuickConnect id's is the address the relay resolves it to. */
    private fun realUrl(url: HttpUrl): HttpUrl = if (!RelayUtil.isQuickConnectId(url.host)) url else
        AuthRelayInterceptor.getRealUrl(url.host, url.scheme)?.toString()?.toHttpUrlOrNull() ?: throw ConnectException("Failed to resolve the quickconnect ID: ${url.host}")

    /** The server accepted the sign-in; subclasses call super once their own work succeeded. */
    open fun doLoginFinish(authVo: AuthVo, loginData: LoginData) {
        loginHandler?.onLoginSuccess(authVo, loginData)
    }

    fun onLoginFail(exception: Exception, loginData: LoginData) {
        loginHandler?.onLoginFail(exception, loginData)
    }

    fun cancelLogin() {
        loginJob?.cancel()
        loginJob = null
        loginHandler?.onLoginCancel()
    }

    /**
     * Copies the sign-in cookies, whole, as the jar's store keeps them for the address the sign-in
     * really went to, to the store named [cookieName], where connections keep theirs.
     */
    fun copyCookie(cookieName: String) {
        val url = realUrl(loginData?.baseUrl ?: return)
        val cookies = cookieManager.cookieStore.get(url.toUri()).map { it.toCookie(url.host) }
        EncryptedSharedPrefsCookiePersistor(appContext, cookieName).saveAll(cookies)
    }

    /** A domain cookie's domain starts with a dot; a host-only one is filed under the host's own name. */
    private fun HttpCookie.toCookie(host: String): Cookie {
        val builder = Cookie.Builder().name(name).value(value).path(path ?: "/")
        if (domain?.startsWith(".") == true) builder.domain(domain.drop(1)) else builder.hostOnlyDomain(host)
        if (maxAge >= 0) builder.expiresAt(System.currentTimeMillis() + maxAge * 1000)
        if (secure) builder.secure()
        if (isHttpOnly) builder.httpOnly()
        return builder.build()
    }

    /** Signs out the session of the last sign-in. */
    fun logout(): Job = coroutineScope.launch {
        try {
            val conn = connectionManager ?: throw IllegalStateException("Not signed in")
            withContext(Dispatchers.IO) { conn.validate(AuthWebApi.logoutAsync(SynoLoginUtil.getAuthSessionName(appContext), conn).await()) }
            logoutHandler?.onLogoutSuccess()
        } catch (e: Exception) {
            logoutHandler?.onLogoutFail(e)
        }
    }

    fun getSavedState(): String = Gson().toJson(
        SavedState(loginData?.userInputAddress, loginData?.account, loginData?.rememberMe ?: true, loginData?.baseUrl?.toString(), codeVerifier)
    )

    fun restoreSavedState(savedState: String?) {
        val state = savedState?.let { Gson().fromJson(it, SavedState::class.java) } ?: return
        if (state.address != null && state.account != null) {
            loginData = LoginData(state.address, state.account, state.rememberMe, state.url?.toHttpUrlOrNull())
        }
        codeVerifier = state.codeVerifier
    }

    private class SavedState(val address: String?, val account: String?, val rememberMe: Boolean, val url: String?, val codeVerifier: String?)

    /** Runs [block] as the login job; failures and cancels reach the handler on the main thread. */
    private fun launchLogin(loginData: LoginData, block: suspend () -> Unit): Job {
        loginJob?.cancel()
        return coroutineScope.launch(Dispatchers.Main) {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onLoginFail(e, loginData)
            }
        }.also { loginJob = it }
    }

    companion object {
        private const val API_AUTH = "SYNO.API.Auth"
        private val OTP_ERROR_CODES = setOf(403, 404, 406)

        internal var amfaRegisterable: AmfaRegisterable? = null
        internal var switchAccountNoiseGetter: ((LoginData?) -> NoiseData?)? = null

        /** The component that registers and revokes this device as an authenticator. */
        fun initAmfaComponent(amfaRegisterable: AmfaRegisterable) {
            this.amfaRegisterable = amfaRegisterable
        }

        /** Gives the library the stored session keys of an account signed in before. */
        fun bindWithSwitchAccount(noiseGetter: (LoginData?) -> NoiseData?) {
            switchAccountNoiseGetter = noiseGetter
        }
    }
}
