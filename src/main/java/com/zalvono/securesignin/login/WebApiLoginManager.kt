/*
 * Runs sign-in checks, sign-out and authenticator registration against a server's web API,
 * reporting every outcome through the callback rather than through return values. The check and
 * code-auth paths first refresh the API catalogue with queryAllAsync, which stores it in the
 * connection manager. They then require the authenticator API and version 2 of its info API.
 * Registration reads server info, pairs with the notification server, generates a key pair,
 * registers, and hands a fresh AuthModel to onSignInSuccess. Failures go to onFail together with
 * loginData.
 */
package com.zalvono.securesignin.login

import android.content.Context
import android.os.Build
import android.util.Log
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRegistrationWebApi
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.DSMAuthClient
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.webapi.AppWebApiErrorCode
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.api.ApiInfoWebApi
import com.zalvono.securesignin.sns.SNSManager
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.amfa.AmfaHelper
import com.zalvono.sylibx.login.api.AuthWebApi
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.login.util.SynoLoginUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The callback is a var, so it can be swapped after construction; while it is null, both success
 * and failure results are dropped silently.
 */
class WebApiLoginManager(
    context: Context,
    connectionManager: ConnectionManager,
    loginData: LoginData,
    var callback: Callback? = null
) : BaseLoginManager(context, connectionManager, loginData) {

    /**
     * Every method here is called from a Dispatchers.IO thread, so implementations that touch UI
     * state must switch threads themselves.
     */
    interface Callback {
        fun onSignInSuccess(newAuthModel: AuthModel)
        fun onSignOutSuccess(loginData: LoginData)
        fun onSignInCheckSuccess(loginData: LoginData)
        fun onFail(e: Exception, loginData: LoginData? = null)
    }

    override fun login(): Job {
        TODO("not implemented")
    }

    override fun logout() {
        // The scope is created per call and is not kept, so the caller cannot cancel a sign-out
        // once it has started.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.IO) {
                try {
                    // The response is validated before success is reported, so any exception from
                    // the call or from validate reaches onFail instead of onSignOutSuccess.
                    AuthWebApi.logoutAsync(SynoLoginUtil.getAuthSessionName(context), connectionManager).await().let { authApiData ->
                        connectionManager.validate(authApiData)
                    }
                    callback?.onSignOutSuccess(loginData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback?.onFail(e, loginData)
                }
            }
        }
    }

    /**
     * Only failure is reported here; a successful refresh only updates the stored catalogue and
     * calls no callback.
     */
    override fun queryAll() {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.IO) {
                try {
                    queryAllAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback?.onFail(e, loginData)
                }
            }
        }
    }

    override suspend fun loginCheck() {
        withContext(Dispatchers.IO) {
            // The stored data is cleared before fetching, so the checks below read only the newly
            // saved catalogue.
            connectionManager.clearData()
            try {
                queryAllAsync()
                // A missing authenticator API is reported as unsupported. A present but older info
                // API fails the next check and raises the update-DSM exception instead.
                if (!connectionManager.webApiInfo.has("SYNO.SecureSignIn.Authenticator")) {
                    throw AppWebApiException(AppWebApiErrorCode.APP_WEBAPI_NOT_SUUPORT)
                }

                if (!connectionManager.webApiInfo.support("SYNO.SecureSignIn.Authenticator.Info", 2)) {
                    throw AccountCodeParser.NeedUpdateDSMException()
                }

                // If the caller's coroutine was cancelled, this throws a CancellationException.
                // That is an Exception, so it is caught below and passed to onFail.
                ensureActive()
                callback?.onSignInCheckSuccess(loginData)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onFail(e, loginData)
            }
        }
    }

    fun loginByCodeAuth(
        codeAuthHelper: CodeAuthHelper,
        code: String,
        rs: String,
        service: AuthService,
        authenticatorIdFromQRCode: String? = null
    ): Job {
        // The returned Job lets the caller cancel the attempt. Unlike loginCheck, this does not
        // clear the connection manager first.
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                queryAllAsync()
                if (!connectionManager.webApiInfo.has("SYNO.SecureSignIn.Authenticator")) {
                    throw AppWebApiException(AppWebApiErrorCode.APP_WEBAPI_NOT_SUUPORT)
                }

                if (!connectionManager.webApiInfo.support("SYNO.SecureSignIn.Authenticator.Info", 2)) {
                    throw AccountCodeParser.NeedUpdateDSMException()
                }

                // Only the noise half of the code-auth result is kept; it ends up in the
                // AuthModel.
                val noiseData = codeAuthHelper.codeAuth(connectionManager, code, rs).second
                try {
                    register(noiseData, authenticatorIdFromQRCode, service)
                } catch (e: Exception) {
                    // The version and package-disabled exceptions bypass analytics and the stack
                    // trace, while any other failure is logged as a failed registration.
                    if (e !is AuthInfoWebApi.AppVersionNotSupportException && e !is AuthInfoWebApi.PkgNotEnableException) {
                        FirebaseAnalyticsUtil.logAuthRegisterEvent(
                            authenticatorIdFromQRCode?.let {
                                true
                            } ?: false, false
                        )

                        e.printStackTrace()
                    }

                    try {
                        // This cleans up a stored entry with the same URL and account whose status
                        // is NO_PERMISSION by logging out the session. Errors here are swallowed
                        // so that the original e is what onFail receives.
                        AuthRepository.dataOrThrow.firstOrNull { authModel ->
                            authModel.url == loginData.baseUrl.toString() && authModel.account == loginData.account && authModel.status == AuthModel.Status.NO_PERMISSION
                        }?.let {
                            AuthWebApi.logoutAsync(SynoLoginUtil.getAuthSessionName(context), connectionManager).await()
                        }
                    } catch (e: Exception) {
                    } // do nothing
                    callback?.onFail(e, loginData)
                }
            } catch (e: Exception) {
                // The catalogue checks and code-auth failures land here, skipping the analytics
                // event and the NO_PERMISSION cleanup.
                callback?.onFail(e, loginData)
            }
        }
    }

    private suspend fun register(
        noise: NoiseData? = null,
        authenticatorIdFromQRCode: String? = null,
        service: AuthService
    ) {
        AuthInfoWebApi.getAsync(connectionManager).await().let { authInfoApiData ->
            connectionManager.validate(authInfoApiData)

            val info = authInfoApiData.data
            val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            // The installed app's version name is checked against the minimum Android version the
            // server reports.
            if (!AuthInfoWebApi.isCompatibleVersion(versionName, info.appAndroidSupportVersion)) {
                throw AuthInfoWebApi.AppVersionNotSupportException()
            }
            // The comparison is with false, so a null pkgEnable or saEnable does not stop
            // registration.
            if (info.pkgEnable == false || info.saEnable == false) {
                throw AuthInfoWebApi.PkgNotEnableException()
            }

            val hostname = info.hostname
            val hwId = info.hwId

            // Pair with the notification server to get a registration token
            val snsManager = SNSManager(context)
            // A failed pairing does not abort registration; it only leaves the registration token
            // null in the stored model.
            val registrationToken = snsManager.run {
                if (pair(DSMAuthClient(connectionManager, service))) {
                    registrationToken
                } else {
                    Log.e(TAG, "Failed to pair notification server")
                    null
                }
            }

            // The public key is sent to the server and also kept in the model, while the secret
            // key stays only in the AuthModel passed to the callback.
            val keyPair = SodiumHelper.generateKeyPair()
            val authReg = AuthRegistrationWebApi.ApiAuthRegistration(
                name = AppInfoPreference.getCurrentDeviceName(context),
                model = Build.MODEL,
                osVersion = AppInfoPreference.currentOSVersion,
                appVersion = AppInfoPreference.getCurrentAppVersion(context),
                publicKey = keyPair.publicKey,
                authenticatorId = authenticatorIdFromQRCode,
                targetId = snsManager.targetId,
                uuid = snsManager.uuid,
                mobileId = AmfaHelper.getMobileId(context)
            )

            // The id stored is the one the server returns, not necessarily the one read from the
            // QR code.
            val authenticatorId =
                AuthRegistrationWebApi.registerAsync(connectionManager, authReg).await().let { regApiData ->
                    connectionManager.validate(regApiData)
                    regApiData.data.authenticatorId
                }

            // An absent hostname is stored as an empty one.
            val authModel = AuthModel(
                url = loginData.baseUrl.toString(),
                address = AddressUtil.unifyAddress(loginData.userInputAddress),
                account = loginData.account,
                hostname = hostname ?: "",
                authenticatorId = authenticatorId,
                publicKey = keyPair.publicKey,
                secretKey = keyPair.secretKey,
                registrationToken = registrationToken,
                hwId = hwId,
                noise = noise,
                service = service,
            )

            // Nothing is saved here; keeping the new model is up to the callback.
            callback?.onSignInSuccess(authModel)
        }
    }

    /**
     * This suspends and throws on failure, so callers must catch its exceptions themselves.
     */
    suspend fun queryAllAsync() {
        val webApiInfo = doQueryAll()
        connectionManager.saveWebApiInfo(webApiInfo)
    }

    private suspend fun doQueryAll(): HashMap<String, ApiVo> {
        val apiData = ApiInfoWebApi.queryAsync(connectionManager).await()
        connectionManager.validate(apiData)

        return apiData.data
    }

    companion object {
        /**
         * The tag is this literal text, so log lines carry it rather than the class name.
         */
        private const val TAG = "javaClass"
    }
}
