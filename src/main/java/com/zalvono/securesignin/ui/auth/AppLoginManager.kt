/*
 * Extends the library login manager so that each sign-in finishes by registering this device as an
 * authenticator through DSMAuthClient. Code-auth logins from a QR code first query the server's
 * APIs, exchange the code with CodeAuthHelper, and then reach doLoginFinish. The fields service,
 * isFromQrCode, authenticatorIdFromQRCode and connForCodeAuth are set by the entry points or by
 * onQueryAllSuccess, and doLoginFinish reads them later. For that reason the entry points must run
 * before it. Only after registration succeeds is the result passed to the base class; otherwise
 * onLoginFail runs on the main thread.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Context
import android.net.Uri
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.DSMAuthClient
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.core.webapi.AppWebApiErrorCode
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.LoginManager
import com.zalvono.sylibx.login.api.AuthWebApi
import com.zalvono.sylibx.login.codeauth.CodeAuthConfig
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.interfaces.LogoutHandler
import com.zalvono.sylibx.login.interfaces.WebLoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.extension.require
import com.zalvono.sylibx.webapi.util.CookieUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

class AppLoginManager(
    context: Context,
    coroutineScope: CoroutineScope,
    loginHandler: LoginHandler? = null,
    logoutHandler: LogoutHandler? = null,
    webLoginHandler: WebLoginHandler? = null
) : LoginManager(context, coroutineScope, loginHandler, logoutHandler, webLoginHandler) {

    private val context = context.applicationContext
    /**
     * Set to the registered model when registration succeeds and cleared to null when it fails;
     * callers can only read it.
     */
    var authModel: AuthModel? = null
        private set
    /**
     * Decides whether registration sends authenticatorIdFromQRCode. The doCodeAuth entry points
     * reset it to false, and only a successful QR code exchange sets it to true.
     */
    private var isFromQrCode = false
    /**
     * Filled in by onQueryAllSuccess and read with require() once doQueryAll returns.
     */
    private var connForCodeAuth: ConnectionManager? = null
    private var authenticatorIdFromQRCode: String? = null
    private var service: AuthService = AuthService.DSM

    /**
     * The OTP view link is offered only while OtpRepository holds entries; with no entries this
     * returns null.
     */
    override fun getOtpUrl(): String? {
        return if (OtpRepository.dataOrEmpty.isEmpty()) null else "synology-securesignin-cn://otp/view"
    }

    /**
     * Always reports web login as supported, with the second flag false, whatever the connection.
     */
    override suspend fun isSupportWebLogin(connectionManager: ConnectionManager, redirectUri: String?): Pair<Boolean, Boolean> = true to false

    /**
     * Throws "not supported" when the Authenticator API is missing. Throws NeedUpdateDSMException
     * when the Info API is missing or its maxVersion is below 2; for example, maxVersion 1 fails
     * and 2 passes.
     */
    @Throws(AppWebApiException::class)
    fun validateQueryAll(allAPIs: Map<String, ApiVo>) {
        if (!allAPIs.containsKey("SYNO.SecureSignIn.Authenticator")) {
            throw AppWebApiException(AppWebApiErrorCode.APP_WEBAPI_NOT_SUUPORT)
        }
        allAPIs["SYNO.SecureSignIn.Authenticator.Info"].also {
            if (it == null || it.maxVersion < 2) throw AccountCodeParser.NeedUpdateDSMException()
        }
    }

    /**
     * Resets the QR state so that a later doLoginFinish registers without an authenticator id.
     */
    override fun doCodeAuth(uri: Uri?) {
        service = AuthService.DSM
        isFromQrCode = false
        super.doCodeAuth(uri)
    }

    override fun doCodeAuthForSynologyAccount(uri: Uri?, saAccount: String) {
        service = AuthService.SA
        isFromQrCode = false
        super.doCodeAuthForSynologyAccount(uri, saAccount)
    }

    /**
     * Stores service and the QR authenticator id for doLoginFinish, then runs the query and code
     * exchange on a new IO scope. The returned Job lets the caller cancel the work.
     */
    fun loginByCodeAuth(loginData: LoginData, verifier: String, code: String, rs: String, service: AuthService, authenticatorIdFromQRCode: String): Job {
        this.service = service
        this.authenticatorIdFromQRCode = authenticatorIdFromQRCode

        return CoroutineScope(Dispatchers.IO).launch {
            try {
                doQueryAll(loginData)
                // If the Job was cancelled during the query, this stops before the code exchange
                // starts.
                ensureActive()

                val codeAuthHelper = CodeAuthHelper(
                    context,
                    CodeAuthConfig(
                        loginData.userInputAddress,
                        loginData.baseUrl!!,
                        loginData.baseUrl!!,
                        SynoLoginUtil.getAuthClientId(context),
                        "",
                        SynoLoginUtil.getAuthSessionName(context),
                        loginData.account,
                        ""
                    ),
                    verifier
                )

                // The result pair gives the AuthVo in first and the noise value in second; noise
                // is saved on loginData. isFromQrCode is set before doLoginFinish so that
                // registration picks up the QR id.
                codeAuthHelper.codeAuth(connForCodeAuth.require(), code, rs).apply {
                    isFromQrCode = true
                    loginData.also { it.noise = second }
                    doLoginFinish(first, loginData)
                }
            } catch (e: Exception) {
                // Any failure in the query or the exchange is reported on the main thread with the
                // same loginData.
                withContext(Dispatchers.Main) { onLoginFail(e, loginData) }
            }
        }
    }

    override fun doLoginFinish(authVo: AuthVo, loginData: LoginData) {
        CoroutineScope(Dispatchers.IO).launch {
            // Builds the connection from loginData and the library cookie jar, so registration
            // reuses the session's cookies.
            val connectionManager = AppConnectionManager(context, loginData.baseUrl!!, loginData.account, loginData.userInputAddress, libCookieJar)
            var exception1: Exception? = null
            try {
                DSMAuthClient(connectionManager, service).register(context, loginData, if (isFromQrCode) authenticatorIdFromQRCode else null).run {
                    copyLibCookieJarToAppCookie(this)
                    authModel = this
                }
            } catch (e: Exception) {
                exception1 = e
            }

            if (exception1 != null) {
                val exception = exception1
                // Unsupported app versions and a disabled package are not logged as failed
                // registrations.
                if (exception !is AuthInfoWebApi.AppVersionNotSupportException && exception !is AuthInfoWebApi.PkgNotEnableException) {
                    // unsupported app version and disabled package are not reported
                    FirebaseAnalyticsUtil.logAuthRegisterEvent(isFromQrCode, false, service = service)
                    exception.printStackTrace()
                }

                // end the session if the account is stored without permission
                try {
                    // Errors during this cleanup are swallowed so that onLoginFail is still
                    // reached.
                    if (AuthRepository.dataOrThrow.firstOrNull {
                        it.url == loginData.baseUrl.toString() &&
                                it.account == loginData.account &&
                                it.status == AuthModel.Status.NO_PERMISSION
                    } != null) {
                        AuthWebApi.logoutAsync(
                            SynoLoginUtil.getAuthSessionName(context),
                            connectionManager
                        ).await()
                    }
                } catch (e: Exception) {
                }

                // Clears any earlier model so that a failed attempt leaves no stale authModel.
                authModel = null
                withContext(Dispatchers.Main) { onLoginFail(exception, loginData) }
                return@launch
            }

            // The base success path runs only after registration has stored authModel.
            withContext(Dispatchers.Main) {
                super.doLoginFinish(authVo, loginData)
            }
        }
    }

    private fun copyLibCookieJarToAppCookie(authModel: AuthModel) {
        // The cookie name comes from the model's URL, account and context.
        copyCookie(CookieUtil.getCookieName(authModel.url.toHttpUrl(), authModel.account, context))
    }

    override fun onQueryAllSuccess(connectionManager: ConnectionManager, allAPIs: Map<String, ApiVo>) {
        super.onQueryAllSuccess(connectionManager, allAPIs)

        // Keeps the connection used by the query so that loginByCodeAuth can run the code exchange
        // on it.
        connForCodeAuth = connectionManager
    }
}
