package com.zalvono.securesignin.c2identity

import android.content.Context
import android.os.Build
import android.util.Log
import com.zalvono.securesignin.App
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.auth.AuthClient
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.sns.SNSManager
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.util.AddressUtil
import okhttp3.HttpUrl.Companion.toHttpUrl

class C2IdentityAuthClient(
    private val connectionManager: C2ConnectionManager
) : AuthClient() {

    override fun getConnectionManager(): Any? = connectionManager

    companion object {
        /**
         * Both noise keys are read with !!, so build throws when authModel.noise is null.
         */
        fun build(context: Context, authModel: AuthModel): AuthClient {
            val connectionManager = C2ConnectionManager(
                context = context,
                url = authModel.url.toHttpUrl(),
                publicKey = authModel.noise!!.pk,
                privateKey = authModel.noise!!.sk,
                accessToken = authModel.c2AccessToken
            )

            return C2IdentityAuthClient(connectionManager)
        }

        const val TAG = "C2IdentityAuthClient"
    }

    suspend fun register(
        context: Context,
        accessToken: String?,
        account: String,
        authenticatorId: String,
        reset: String?,
        tenant: String?
    ): AuthModel {
        // The server's minimum supported app version is checked before any pairing or device
        // registration, so an unsupported app registers nothing.
        val response = C2IdentityWebApi.serverInfoGetAsync(connectionManager).await()
        connectionManager.validate(response)
        val vo = response.body()!!

        // check version validation
        val appAndroidSupportVersion = vo.appAndroidSupportVersion
        val localAppVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName

        // An incompatible local version aborts registration with AppVersionNotSupportException.
        if (!AuthInfoWebApi.isCompatibleVersion(localAppVersion, appAndroidSupportVersion)) {
            throw AuthInfoWebApi.AppVersionNotSupportException()
        }

        // pair to our own SNS
        val snsManager = SNSManager(context)
        // A failed pairing does not stop registration; the model is saved with a null FCM
        // registration token instead.
        val isPairSuccess = snsManager.pair(this)
        val registrationToken =
            if (isPairSuccess) {
                snsManager.registrationToken
            } else {
                Log.e(TAG, "Failed to pair notification server")
                null
            }

        val url = connectionManager.url.toString()
        val noiseData = NoiseData(connectionManager.publicKey, connectionManager.privateKey, "")
        // A new key pair is made for each registration; only its public key is sent, and the
        // secret key stays in the returned model.
        val keyPair = SodiumHelper.generateKeyPair()

        // Register this device
        val uuid = snsManager.uuid
        val loginResponse = C2IdentityWebApi.registerAsync(
            connectionManager = connectionManager,
            authenticatorId = authenticatorId,
            deviceId = uuid,
            deviceModel = Build.MODEL,
            deviceName = AppInfoPreference.getCurrentDeviceName(context),
            publicKey = keyPair.publicKey,
            reset = reset,
            snsTargetId = snsManager.targetId
        ).await()
        connectionManager.validate(loginResponse)

        val loginVo = loginResponse.body()!!

        // Create AuthModel to save
        val model = AuthModel(
            url = url,
            address = AddressUtil.unifyAddress(url),
            account = account,
            authenticatorId = loginVo.authenticatorId!!,
            publicKey = keyPair.publicKey,
            secretKey = keyPair.secretKey,
            registrationToken = registrationToken,
            hwId = vo.c2HwId ?: "c2-identity",
            noise = noiseData,
            service = AuthService.C2,
            c2AccessToken = accessToken,
            c2Tenant = tenant ?: "c2-identity",
            hostname = tenant ?: vo.hostname ?: "c2-identity"
        )
        // The model is returned already marked NORMAL.
        model.status = AuthModel.Status.NORMAL

        return model
    }

    override fun clearData() {
        // do nothing
    }

    override fun isSupportChangePassword(): Boolean {
        return false
    }

    override fun isSupportLoginActivity(): Boolean {
        return false
    }

    override fun isSupportBackupEmail(): Boolean {
        return false
    }

    override suspend fun checkAndQueryAll() {
        // nothing to query
    }

    override suspend fun getRegisterToken(): Pair<String, String> {
        val response = C2IdentityWebApi.authTokenGetAsync(connectionManager).await()
        connectionManager.validate(response)
        val vo = response.body()!!
        // registerToken must be present; oauthId is turned into text as is, so a null becomes
        // "null".
        return Pair(vo.registerToken!!, vo.oauthId.toString())
    }

    override suspend fun pairToPersonalNotificationAsync(targetId: Int, versionName: String) {
        // not supported
    }

    /**
     * The deviceId argument names the device in the path; targetId is the push server's target.
     */
    override suspend fun updateDevice(authenticatorId: String, deviceId: String, targetId: Int?) {
        val response = C2IdentityWebApi.deviceUpdateAsync(
            connectionManager = connectionManager,
            deviceId = deviceId,
            snsTargetId = targetId
        ).await()
        connectionManager.validate(response)
    }

    override suspend fun logout(context: Context, authenticatorId: String) {
        val uuid = SNSManager(App.applicationContext).uuid
        // The server-side device delete may fail, but the local logout still runs before the error
        // is rethrown.
        var error: Exception? = null
        try {
            val response = C2IdentityWebApi.deviceDeleteAsync(
                connectionManager = connectionManager,
                deviceId = uuid
            ).await()
            connectionManager.validate(response)
        } catch (e: Exception) {
            // rethrown after the local logout
            error = e
        }
        connectionManager.logout()
        if (error != null) {
            throw error
        }
    }

    override suspend fun retryLogoutLater(context: Context, authModel: AuthModel) {
        // not implemented
    }

    /**
     * The body is returned only after validate, and may still be null.
     */
    override suspend fun getSignInRequest(): SignInVerdictWebApi.SignInRequestVo? {
        val response = C2IdentityWebApi.requestGetAsync(connectionManager).await()
        connectionManager.validate(response)

        return response.body()
    }

    override suspend fun verdictRequest(
        authenticatorId: String,
        requestId: String,
        isApproveAction: Boolean,
        secretKey: String,
        verifyNumber: Int?
    ) {
        val uuid = SNSManager(App.applicationContext).uuid
        val response =
            if (isApproveAction) {
                C2IdentityWebApi.approveAsync(connectionManager, uuid, requestId, verifyNumber).await()
            } else {
                C2IdentityWebApi.denyAsync(connectionManager, uuid, requestId, verifyNumber).await()
            }
        connectionManager.validate(response)

    }

    override suspend fun getIsMfaEnabled(): Boolean {
        return false
    }
}
