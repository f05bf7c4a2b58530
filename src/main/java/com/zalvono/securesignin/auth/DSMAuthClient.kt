/*
 * Connects the app to one server account for secure sign-in. The companion builds a client around
 * a connection manager that holds the account's base URL, account, typed address and an optional
 * read timeout, and adds a resume interceptor when the model carries noise. The client then wraps
 * the web API calls: authenticator registration with a fresh key pair, notification token and
 * pairing, sign-in request polling with signed approve or deny verdicts, logout, and capability
 * checks. Most calls await a deferred result and pass it to validate before reading data. Feature
 * checks branch on the stored AuthService, and only DSM gets answers from the server.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import android.os.Build
import android.util.Log
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.ConnectionManagerExt
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.sns.NotificationTokenWebApi
import com.zalvono.securesignin.sns.PersonalNotificationWebApi
import com.zalvono.securesignin.sns.SNSManager
import com.zalvono.securesignin.suspicioussignin.AuthKeyWebApi
import com.zalvono.sylibx.login.amfa.AmfaHelper
import com.zalvono.sylibx.login.api.AuthWebApi
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.logout.RetryLogoutManager
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Holds one connection manager and the optional service kind. A null authService takes the else
 * branch of every service check below.
 */
class DSMAuthClient(
    private val connectionManager: ConnectionManager,
    private val authService: AuthService?
) : AuthClient() {

    companion object {
        /**
         * Resolves a URL from the address only when the model has none. A non-empty result is
         * written into the model and persisted through AuthRepository.saveData before the client
         * is built. If resolution gives null or empty, build still runs with the model's current
         * URL.
         */
        suspend fun buildAndCheckUrl(
            context: Context,
            authModel: AuthModel,
            readTimeout: Long? = null
        ): AuthClient {
            if (authModel.url.isEmpty()) {
                val resolvedUrl = DSMUrlResolver.resolveUrl(context, authModel.address)
                if (!resolvedUrl.isNullOrEmpty()) {
                    authModel.updateUrl(resolvedUrl)
                    AuthRepository.saveData(context)
                }
            }
            return build(context, authModel, readTimeout)
        }

        fun build(
                  context: Context,
                  authModel: AuthModel,
                  readTimeout: Long? = null
        ): AuthClient {
            // The two branches differ only in passing readTimeout, so a null timeout leaves
            // AppConnectionManager's default in place.
            val connectionManager =
                when(readTimeout) {
                    null ->
                        AppConnectionManager(
                            context = context,
                            baseUrl = authModel.url.toHttpUrl(),
                            account = authModel.account,
                            userInputAddress = authModel.address
                        )
                    else ->
                        AppConnectionManager(
                            context = context,
                            baseUrl = authModel.url.toHttpUrl(),
                            account = authModel.account,
                            userInputAddress = authModel.address,
                            readTimeout = readTimeout
                        )
                }
            // The resume interceptor is added only when the model holds noise, tagged
            // "secure_signin". Without noise, requests go out with no such interceptor.
            authModel.noise?.let {
                connectionManager.addInterceptor(
                    AuthResumeInterceptor(connectionManager, authModel.account, it, "secure_signin")
                )
            }
            return DSMAuthClient(connectionManager, authModel.service)
        }
    }

    override fun getConnectionManager(): Any {
        return connectionManager
    }

    override suspend fun checkAndQueryAll() {
        // with brings ConnectionManagerExt into scope so its extension can be called on this
        // connection manager.
        with(ConnectionManagerExt) { connectionManager.checkAndQueryAllForSecureSignInAsync() }
    }

    suspend fun register(context: Context, loginData: LoginData, authenticatorId: String?): AuthModel {
        // Server info is validated first, and the version and package checks below throw before
        // any pairing, key generation or registration takes place.
        val authInfo = AuthInfoWebApi.getAsync(connectionManager).await()
        connectionManager.validate(authInfo)
        val authInfoData = authInfo.data

        val verName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        if (!AuthInfoWebApi.isCompatibleVersion(verName, authInfoData.appAndroidSupportVersion)) {
            throw AuthInfoWebApi.AppVersionNotSupportException()
        }
        // The comparison is against false explicitly, so a null flag does not block registration;
        // only an explicit false does.
        if (authInfoData.pkgEnable == false || authInfoData.saEnable == false) {
            throw AuthInfoWebApi.PkgNotEnableException()
        }

        val nickname = authInfoData.hostname
        val serialNumber = authInfoData.hwId

        val snsManager = SNSManager(context)
        val pairResult = snsManager.pair(this@DSMAuthClient)
        // A failed pairing is logged and not fatal: registration goes on with a null notification
        // token.
        val notificationRegistrationToken = if (pairResult) {
                snsManager.registrationToken
            } else {
                Log.e("AppLoginManager", "Failed to pair notification server")
                null
            }

        // Create public & private key
        val keyPair = SodiumHelper.generateKeyPair()

        // Register authenticator
        val appApiAuthRegistration = AuthRegistrationWebApi.ApiAuthRegistration(
                name = AppInfoPreference.getCurrentDeviceName(context),
                model = Build.MODEL,
                appVersion = AppInfoPreference.getCurrentAppVersion(context),
                osVersion = AppInfoPreference.currentOSVersion,
                authenticatorId = authenticatorId,
                publicKey = keyPair.publicKey,
                targetId = snsManager.targetId,

                uuid = snsManager.uuid,
                mobileId = AmfaHelper.getMobileId(context)
        )
        // Only the public key is sent; the secret key leaves this method solely inside the
        // returned model.
        val registrationOrNull = AuthRegistrationWebApi.registerAsync(connectionManager, appApiAuthRegistration).await()
        connectionManager.validate(registrationOrNull)
        val result = registrationOrNull.data

        // URL, address and account come from the connection manager rather than the login input. A
        // null hostname becomes an empty string. The authenticator id prefers the server's value;
        // if that is empty it falls back to the passed id, then to an empty string. Status is set
        // to NORMAL before return.
        return AuthModel(
            url = connectionManager.baseUrl.toString(),
            address = AddressUtil.unifyAddress(connectionManager.userInputAddress),
            account = connectionManager.account,
            hostname = nickname ?: "",
            authenticatorId = result.authenticatorId.ifEmpty { authenticatorId ?: "" },
            publicKey = keyPair.publicKey,
            secretKey = keyPair.secretKey,
            registrationToken = notificationRegistrationToken,
            hwId = serialNumber,
            noise = loginData.noise,
            service = authService
        ).also { authModel ->
            authModel.status = AuthModel.Status.NORMAL
        }
    }

    override suspend fun getRegisterToken(): Pair<String, String> {
        val registerToken = NotificationTokenWebApi.getRegisterTokenAsync(connectionManager).await()
        connectionManager.validate(registerToken)
        val data = registerToken.data
        // checkNotNull throws IllegalStateException when the server returns no token; oauthId is
        // converted to text.
        return Pair(checkNotNull(data.token), data.oauthId.toString())
    }

    override suspend fun pairToPersonalNotificationAsync(targetId: Int, versionName: String) {
        // Any exception, including a validation failure, is printed and swallowed, so a failed
        // pairing never reaches the caller.
        try {
            val result = PersonalNotificationWebApi.pairAsync(
                connectionManager,
                targetId = targetId,
                name = Build.MODEL,
                osVersion = Build.VERSION.RELEASE,
                appVersion = versionName
            ).await()
            connectionManager.validate(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun updateDevice(authenticatorId: String, deviceId: String, targetId: Int?) {
        // Sends the authenticator id with the optional target id; validate throws if the server
        // rejects the update.
        val updateResult = AuthRegistrationWebApi.updateAsync(
            connectionManager = connectionManager,
            authenticatorId = authenticatorId,
            targetId = targetId
        ).await()
        connectionManager.validate(updateResult)
    }

    override suspend fun logout(context: Context, authenticatorId: String) {
        // Revocation runs first, then the session named by SynoLoginUtil is logged out. Neither
        // result is validated, so only an exception from await stops the sequence, and a throwing
        // revoke means logout is never attempted.
        AuthRegistrationWebApi.revokeAsync(connectionManager, authenticatorId).await()
        AuthWebApi.logoutAsync(
            sessionName = SynoLoginUtil.getAuthSessionName(context),
            connectionManager = connectionManager
        ).await()
    }

    override suspend fun retryLogoutLater(context: Context, authModel: AuthModel) {
        // Without noise, nothing is scheduled. Otherwise the stored model is turned into LoginData
        // with rememberMe set to true and handed to RetryLogoutManager.
        val noise = authModel.noise ?: return
        val loginData = LoginData(
            address = authModel.address,
            account = authModel.account,
            rememberMe = true,
            url = authModel.url.toHttpUrl(),
            noise = noise
        )
        RetryLogoutManager.retryLogoutLater(context, loginData, authModel.authenticatorId)
    }

    override fun clearData() {
        connectionManager.clearData()
    }

    override suspend fun getSignInRequest(): SignInVerdictWebApi.SignInRequestVo? {
        // After validation, dataOrNull lets the caller treat a response with no data as null.
        val request = SignInVerdictWebApi.getAsync(connectionManager).await()
        connectionManager.validate(request)
        return request.dataOrNull
    }

    override suspend fun verdictRequest(
        authenticatorId: String,
        requestId: String,
        isApproveAction: Boolean,
        secretKey: String,
        verifyNumber: Int?
    ) {
        // Header, payload and signature all come from the same SignatureData, so the signed
        // content matches what is sent. verifyNumber may be null.
        val data = SignInVerdictHelper.SignatureData(requestId = requestId, authenticatorId = authenticatorId, verifyNumber = verifyNumber)
        val signature = data.generateSignature(secretKey = secretKey)
        // Approve and deny send identical arguments and differ only in the endpoint called.
        val verdict = if (isApproveAction) {
            SignInVerdictWebApi.approveAsync(
                connectionManager = connectionManager,
                header = data.getHeader(),
                payload = data.getPayload(),
                signature = signature
            ).await()
        } else {
            SignInVerdictWebApi.denyAsync(
                connectionManager = connectionManager,
                header = data.getHeader(),
                payload = data.getPayload(),
                signature = signature
            ).await()
        }
        connectionManager.validate(verdict)
    }

    override fun isSupportBackupEmail(): Boolean {
        // True only when the connection manager's known API set contains this API name.
        return connectionManager.containApi("SYNO.Auth.RescueEmail")
    }

    override fun isSupportChangePassword(): Boolean {
        // Only DSM asks AuthKeyWebApi; any other or null service answers false.
        return when (authService) {
            AuthService.DSM -> AuthKeyWebApi.isSupportChangePassword(connectionManager)
            else -> false
        }
    }

    override fun isSupportLoginActivity(): Boolean {
        // DSM always supports it; any other or null service follows the AppConfig flag.
        return when (authService) {
            AuthService.DSM -> true
            else -> AppConfig.supportLoginActivity
        }
    }

    override suspend fun getIsMfaEnabled(): Boolean {
        // For DSM, the sign-in method is fetched, validated and checked with is2fa. Other or null
        // services return false with no network call.
        return when (authService) {
            AuthService.DSM -> {
                val method = SecureSignInMethodWebApi.getAsync(connectionManager).await()
                connectionManager.validate(method)
                method.data.is2fa()
            }
            else -> false
        }
    }
}
