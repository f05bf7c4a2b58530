/*
 * Registers this device as an authenticator with a server reached through ConnectionManager, and
 * later updates, revokes and checks that registration. register checks the address and server
 * support, fetches auth info, optionally pairs for push, generates a key pair, posts the
 * registration and stores the result as an AmfaModel in AmfaRepositry. update, revoke, the
 * availability checks and the tutorial check all read that stored record back. Configuration lives
 * in singleton fields set by initComponent and setIsPrivateIpAllowed, so it is shared by every
 * caller for the life of the process.
 */
package com.zalvono.sylibx.login.amfa

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalvono.sylibx.login.cmdbus.LoginMobileIdUtil
import com.zalvono.sylibx.login.interfaces.AmfaRegisterable
import com.zalvono.sylibx.login.model.ConnectionInfoProvider
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.tutorial.AmfaTutorialActivity
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.extension.require
import okhttp3.HttpUrl

object AmfaHelper : AmfaRegisterable {

    /**
     * Event-logging callback that stays null until provideFirebaseLogEventFunc supplies one;
     * internal so other classes in the module can read it.
     */
    internal var logEventFunc: ((event: String, params: Bundle) -> Unit)? = null

    /**
     * When false, register refuses any address that AddressUtil.isPrivateIp reports as private;
     * only setIsPrivateIpAllowed changes it.
     */
    private var isPrivateIpAllowed = false
    /**
     * Push SDK identifier from initComponent; register pairs only when both this and a
     * registration id are non-null, while update and updateRegistrationId pass it through
     * require().
     */
    private var snsSdk: String? = null

    // set for internal usage
    internal var snsUuidGetter: (() -> String)? = null

    /**
     * Stored record of one registration: the server-issued authenticatorId, the generated key
     * pair, the server hwId and the connection fields copied from LoginData, so the record can
     * itself be passed where connection info is expected; registrationToken stays null when no
     * pairing happened.
     */
    data class AmfaModel(
        val authenticatorId: String,
        val hwId: String?,
        val publicKey: String,
        val secretKey: String,
        val url: HttpUrl?,
        val registrationToken: String? = null,
        override val userInputAddress: String,
        override val account: String,
        override val isHttps: Boolean,
    ) : ConnectionInfoProvider

    /**
     * Invoked on each register call, so the registration id is read at that moment rather than
     * when initComponent ran.
     */
    private var registrationIdGetter: (() -> String)? = null

    /**
     * init component
     */
    fun initComponent(
        snsSdk: String? = null,
        snsUuidGetter: (() -> String)? = null,
        registrationIdGetter: (() -> String)? = null,
        useSnsQcSite: Boolean = false,
    ) {
        // Each call overwrites all three values, so omitted arguments reset them to null.
        this.snsSdk = snsSdk
        this.snsUuidGetter = snsUuidGetter
        this.registrationIdGetter = registrationIdGetter
        SNSServerApi.setSnsServerSite(useSnsQcSite)
    }

    fun setIsPrivateIpAllowed(isAllowed: Boolean) {
        this.isPrivateIpAllowed = isAllowed
    }

    /**
     * Returns true if register amfa success, false if registration is not possible.
     */
    override suspend fun register(
        context: Context,
        connectionManager: ConnectionManager,
        loginData: LoginData,
        authenticatorIdFromQRCode: String?,
    ): Boolean {
        // Checked first, so a refused private address returns false without any network call.
        if (isPrivateIpAllowed.not() && AddressUtil.isPrivateIp(loginData.userInputAddress)) {
            return false
        }

        // Registration needs version 2 of the register API; a server without it gives false rather
        // than an exception.
        if (!AuthRegistrationWebApi.supportRegisterApi(connectionManager, version = 2)) {
            return false
        }

        val authId = IdUtil.getUUID(context)
        // get amfaId from qrcode or dsm

        val authInfo = AuthInfoWebApi.getAsync(connectionManager).await().also {
            // validate runs on the raw response before .data is read, so ConnectionManager sees an
            // error response before authInfo is used.
            connectionManager.validate(it)
        }.data

        val loginLibVersion = getLoginLibVersion()

        // Throws rather than returning false, so callers can tell an incompatible library version
        // from a server that simply lacks the API.
        if (!AuthInfoWebApi.isCompatibleVersion(loginLibVersion, authInfo.amfaAndroidSupportVersion)) {
            throw AmfaRegisterable.LoginLibVersionNotSupportException()
        }

        // Compared with == false, so a null pkgEnable passes and only an explicit false throws.
        if (authInfo.pkgEnable == false) {
            throw AmfaRegisterable.PkgNotEnableException()
        }

        val hwId = authInfo.hwId

        // pair with server
        val registrationId = registrationIdGetter?.invoke()
        // Without both ids pairResult stays null, and targetId and registrationToken are then sent
        // and stored as null.
        val pairResult = if (registrationId != null && snsSdk != null) {
            SNSManager.pair(
                context = context,
                connectionManager = connectionManager,
                registrationId = registrationId,
                snsSdk = snsSdk!!,
            )
        } else {
            null
        }

        // generate key pair
        val keyPair = SodiumHelper.generateKeyPair()

        // get device info
        val deviceName = getCurrentDeviceName(context)
        val deviceModel = Build.MODEL

        val appVersion = getCurrentAppVersion(context)
        val osVersion = getCurrentOSVersion()

        // authenticatorId here is the QR code value and may be null; the id kept afterwards is the
        // one the server returns in data.authenticatorId.
        val v2 = AuthRegistrationWebApi.ApiAuthRegistrationV2(
            name = deviceName,
            model = deviceModel,
            appVersion = appVersion,
            osVersion = osVersion,
            authenticatorId = authenticatorIdFromQRCode,
            publicKey = keyPair.publicKey,
            targetId = pairResult?.targetId,
            uuid = authId,
            type = "amfa",
            appId = context.packageName,
            appName = getAppName(context),
            eventCategory = SNSManager.getEventCategory(/* context = */ context),
            mobileId = getMobileId(context),
        )
        val data = AuthRegistrationWebApi.registerAsync(
            connectionManager = connectionManager,
            authRegistration = v2,
        ).await().also {
            connectionManager.validate(it)
        }.data

        val authenticatorId = data.authenticatorId
        // A null isAmfaRequired counts as false.
        val isAmfaRequired = data.isAmfaRequired == true
        val amfaRepositry = AmfaRepositry(context)
        val amfaModel = AmfaModel(
            authenticatorId = authenticatorId,
            hwId = hwId,
            publicKey = keyPair.publicKey,
            secretKey = keyPair.secretKey,
            url = loginData.baseUrl,
            registrationToken = pairResult?.registrationToken,
            userInputAddress = loginData.userInputAddress,
            account = loginData.account,
            isHttps = loginData.isHttps,
        )
        // Runs before addAmfa, so isUpdatingAmfa is asked before the new record is stored; the
        // tutorial record is set only for a required registration that is not an update.
        if (isAmfaRequired && !amfaRepositry.isUpdatingAmfa(amfaModel)) {
            // if update amfa, no need to show tutorial
            amfaRepositry.setAmfaForTutorial(amfaModel)
        }
        // Reached only after every server call above has returned and been validated, so an
        // earlier exception leaves the repository untouched.
        amfaRepositry.addAmfa(amfaModel)

        return true
    }

    /**
     * Returns true if update registrationId success, false if failed.
     */
    suspend fun updateRegistrationId(context: Context, registrationId: String): Boolean {
        // Result is true whenever updateDeviceAsync returns non-null; no ConnectionManager is
        // involved.
        val snsSdk = this.snsSdk.require()
        val pairRetrieveResult = SNSManager.updateDeviceAsync(context, registrationId, snsSdk)
        return pairRetrieveResult != null
    }

    /**
     * Returns true if update push registration id success, false if failed.
     */
    suspend fun update(
        context: Context,
        connectionManager: ConnectionManager,
        registrationId: String,
        info: ConnectionInfoProvider,
    ): Boolean {
        val amfaRepositry = AmfaRepositry(context)
        // Returns false with no network call when no stored record matches info.
        val amfaModel = amfaRepositry.getAmfa(info) ?: return false

        val snsSdk = this.snsSdk.require()
        // A null pairing result also returns false before the server update is attempted.
        val pairRetrieveResult = SNSManager.pair(context, connectionManager, registrationId, snsSdk) ?: return false

        AuthRegistrationWebApi.updateAsync(
            connectionManager,
            amfaModel.authenticatorId,
            getCurrentDeviceName(context),
            targetId = pairRetrieveResult.targetId,
        ).await().also {
            connectionManager.validate(it)
        }
        // Rewrites the stored record with only registrationToken replaced; authenticatorId and
        // keys are kept.
        amfaRepositry.addAmfa(amfaModel.copy(registrationToken = pairRetrieveResult.registrationToken))

        return true
    }

    override suspend fun revoke(
        context: Context,
        info: ConnectionInfoProvider,
        connectionManager: ConnectionManager,
        authenticatorId: String?,
    ) {
        AmfaRepositry(context).apply {
            val amfaModel = getAmfa(info)
            // An explicit authenticatorId wins over the stored one, so the server revoke can run
            // even when no local record exists.
            val targetAuthenticatorId = authenticatorId ?: amfaModel?.authenticatorId
            if (targetAuthenticatorId != null) {
                // The revoke is awaited and validated before local cleanup; any exception here
                // skips the unpairing and removeAmfa below.
                AuthRegistrationWebApi.revokeAsync(connectionManager, targetAuthenticatorId).also {
                    connectionManager.validate(it.await())
                }
            }

            // Unpairing needs a stored token and is further gated by isLastHwId(amfaModel).
            if (amfaModel?.registrationToken != null) {
                if (isLastHwId(amfaModel)) {
                    SNSManager.unPair(context, amfaModel.registrationToken!!)
                }
            }

            // The local record is removed even when no id was found and no server call was made.
            removeAmfa(info)
        }
    }

    /**
     * @param amfaIntent Intent that may carry an authenticator id
     *
     * @return true if the running amfa service was notified, otherwise whether the intent is silent
     */
    fun notifyIfServiceRunning(context: Context, amfaIntent: Intent?): Boolean {
        // Outcomes: a null intent gives false; a missing authenticator_id or no running
        // AmfaService gives the is_silent extra, default false; otherwise the id is rebroadcast as
        // amfa_notification and true is returned.
        return when {
            amfaIntent == null -> false

            else -> {
                val authenticatorId: String? = amfaIntent.getStringExtra("authenticator_id")
                val isSilent = amfaIntent.getBooleanExtra("is_silent", false)

                when {
                    // Empty branch falls through to return isSilent without broadcasting.
                    authenticatorId == null -> {
                    }
                    isServiceRunning(context) -> {
                        Intent("amfa_notification").apply {
                            putExtra("authenticator_id", authenticatorId)
                        }.run {
                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this app process get it.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(this)
                        }
                        return true
                    }
                }
                isSilent
            }
        }
    }

    private fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for the whole list, so AmfaService is found wherever it sits in
        // it.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AmfaService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun getCurrentOSVersion(): String {
        // Example: release 14 yields Android 14.
        return String.format("Android %s", Build.VERSION.RELEASE)
    }

    @SuppressLint("DefaultLocale")
    internal fun getCurrentAppVersion(context: Context): String {
        return try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            // The long version code is narrowed to Int and %03d pads it, so versionName 2.1.0 with
            // code 7 gives 2.1.0-007; a NameNotFoundException yields an empty string.
            val versionCode = PackageInfoCompat.getLongVersionCode(pi).toInt()
            String.format("%s-%03d", pi.versionName, versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    private fun getLoginLibVersion(): String {
        // Keeps the text before the first hyphen: 3.0.0 stays 3.0.0, and 3.0.0-beta would become
        // 3.0.0.
        return "3.0.0".split("-").first()
    }

    private fun getAppName(context: Context): String {
        // A labelRes of 0 means there is no string resource to resolve, so the name falls back to
        // SynoLoginUtil.getAuthSessionName.
        val labelRes = context.applicationInfo.labelRes
        return if (labelRes != 0) {
            context.getString(labelRes)
        } else {
            SynoLoginUtil.getAuthSessionName(context)
        }
    }

    private fun getCurrentDeviceName(context: Context): String? {
        // Reads the device_name global setting; the result is null when unset and is passed on as
        // is.
        return Settings.Global.getString(context.contentResolver, "device_name")
    }

    private fun String?.capitalize(): String {
        if (this.isNullOrEmpty()) {
            return ""
        }

        val c = this[0]
        return if (Character.isUpperCase(c)) this else Character.toUpperCase(c).toString() + this.substring(1)
    }

    fun isAmfaRegistered(context: Context, info: ConnectionInfoProvider): Boolean {
        return AmfaRepositry(context).getAmfa(info) != null
    }

    /**
     * @return true - current device has registered device authenticator on current DSM and device authenticator is available
     */
    fun isAmfaAvailable(context: Context, authenticatorId: String?): Boolean {
        // A null id is treated as not available without touching storage.
        if (authenticatorId == null) {
            return false
        }

        // Unlike checkAndShowAmfaTutorialActivity, a missing noiseDataGetter throws here instead
        // of returning false.
        val noiseDataGetter = AmfaService.noiseDataGetter
            ?: throw RuntimeException("noiseDataGetter is null, please invoke AmfaService.initComponent() in App.kt")

        val amfaRegistered = AmfaRepositry(context).getAmfa(authenticatorId)
        return when {
            amfaRegistered == null -> false
            // A stored record still counts as unavailable when noiseDataGetter yields null for it.
            noiseDataGetter.invoke(amfaRegistered) == null -> false
            else -> true
        }
    }

    fun setAmfaForDebugTutorial(context: Context, loginData: ConnectionInfoProvider) {
        AmfaRepositry(context).apply {
            // Stores plain connection info as the tutorial record, not a full AmfaModel.
            setAmfaForTutorial(loginData)
        }
    }

    fun checkAndShowAmfaTutorialActivity(activity: Activity): Boolean {
        val context: Context = activity
        // The tutorial starts only when a tutorial record exists, noiseDataGetter is set and it
        // yields non-null data; each failed step returns false without starting anything.
        val amfaRegistered = AmfaRepositry(context).getAmfaForTutorial() ?: return false

        val noiseDataGetter = AmfaService.noiseDataGetter ?: return false

        val noiseData = noiseDataGetter.invoke(amfaRegistered)
        if (noiseData == null) {
            return false
        }

        val intent = Intent(context, AmfaTutorialActivity::class.java)
        activity.startActivity(intent)
        return true
    }

    fun provideFirebaseLogEventFunc(logEventFunc: (event: String, params: Bundle) -> Unit) {
        this.logEventFunc = logEventFunc
    }

    fun getMobileId(context: Context): String? {
        return LoginMobileIdUtil.getMobileId(context)
    }

    fun showAmfaDebugInfo(activity: Activity) {
        val context: Context = activity
        val intent = Intent(context, AmfaDebugInfoActivity::class.java)
        activity.startActivity(intent)
    }
}
