/*
 * Bootstraps the app process: the constructor publishes the instance through the companion so
 * static code can reach a Context, and onCreate runs initApp only in the main process. initApp
 * sets up the keystore helper, security provider, core networking and relay records, theme,
 * passcode and push hooks, web API caching, the auth library and login callbacks. Under
 * Robolectric it skips the Conscrypt insertion, the passcode and push block, and the unpair retry.
 * The supervisor scope handed to C2Auth lives as long as the process.
 */
package com.zalvono.securesignin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import com.zalvono.c2.auth.C2Auth
import com.zalvono.c2.auth.crypto.DefaultSignProvider
import com.zalvono.c2.auth.login.SharedPreferencesLoginStateProvider
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.ConnectivityService
import com.zalvono.securesignin.auth.RevokeHelper
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.core.CoreModule
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.screenlock.UnlockReceiver
import com.zalvono.securesignin.sns.PushCallBack
import com.zalvono.securesignin.sns.SNSManager
import com.zalvono.securesignin.sns.SNSMessageReceiver
import com.zalvono.securesignin.sns.SNSPreference
import com.zalvono.securesignin.ui.ThemeHelper
import com.zalvono.sylib.security.KsHelper
import com.zalvono.sylibx.login.LoginManager
import com.zalvono.sylibx.login.logout.RetryLogoutManager
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.sycertificatemanager.CertificateShare
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.webapi.WebApiInfoCache
import java.security.Security
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.conscrypt.Conscrypt

class App : Application() {

    /**
     * With a SupervisorJob, one failing child coroutine cancels neither its siblings nor the
     * scope.
     */
    private val applicationCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Runs at construction, before onCreate, so INSTANCE is set before anything reads
     * applicationContext; reading a lateinit before assignment throws
     * UninitializedPropertyAccessException.
     */
    init {
        INSTANCE = this
    }

    companion object {
        lateinit var INSTANCE: App
            private set
        val applicationContext: Context
            get() = INSTANCE.applicationContext
        /**
         * Process-wide mutable state; it returns to these defaults whenever the process restarts.
         */
        var restoreBackupResultCode = 0
        var isSNSPairChecked = false
    }

    override fun onCreate() {
        super.onCreate()
        // When Utils.isMainProcess reports false, nothing in initApp runs for this process.
        if (!Utils.isMainProcess(this)) {
            return
        }

        initApp()
    }

    private fun initApp() {
        KsHelper.init(this, "SYNOKEYSTORE", true)
        // Conscrypt as the preferred security provider below Android 10
        if ("robolectric" != Build.FINGERPRINT // robolectric test
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        ) {
            // Position 1 makes Conscrypt the highest-priority provider, so algorithm lookups
            // without an explicit provider resolve to it first.
            Security.insertProviderAt(
                Conscrypt.newProvider(),
                1
            )
        }
        CoreModule.init(applicationContext)
        // Relay record updates from CoreModule are forwarded to ConnectivityService's companion
        // handler via a function reference.
        CoreModule.setUpdateRelayRecordHandler(ConnectivityService.Companion::onUpdateRelayRecord)
        AppTrueTime.initialize(this)
        UnlockReceiver.register(this, UnlockReceiver())
        SyHttpClient.setUseHolePunch(
            applicationContext,
            !ScreenLockUtil.isInArc(this)
        ) // Disable Hole Punching in ARC
        //quick connect relay server
        val packageName = packageName
        val scheme = "https"
        val subdomain = arrayOf("secure_signin")
        val urlPath = arrayOf("/webman/pingpong.cgi?quickconnect=true")
        val appGroupName = "personal"

        RelayUtil.addRelayInfo(packageName, scheme, subdomain, urlPath, appGroupName)
        clearUnusedRelayRecords()

        ThemeHelper.setTheme(AppConfig.theme)
        if ("robolectric" != Build.FINGERPRINT) {
            PassCodeObserver.register(
                this,
                object : PassCodeObserver.AppCallback {
                    override fun onForeground() {
                        // do nothing
                    }

                    override fun onBackground() {
                        //do nothing
                    }
                },
                object : PassCodeObserver.ActivityCallback {
                    override fun onResumed(activity: Activity) {
                        // do nothing
                    }

                    override fun onPaused(activity: Activity) {
                        // do nothing
                    }
                })
            FirebaseServiceUtil.init(this)
            val snsPreference = SNSPreference(this)
            val pushCallBack = PushCallBack(snsPreference, SNSMessageReceiver(this))
            PushCallbackHelper.init(pushCallBack)
            PushUtil.startPushService(this)
        }

        // WebApi Util
        WebApiInfoCache.clear(this)
        // 3_600_000 ms is one hour; the cache is cleared just above so no entries from an earlier
        // run remain.
        WebApiInfoCache.setCacheTimeoutInMillis(3_600_000L)
        CertificateShare.queryCertificatesFromSynoApps(null)

        // Login state persists in the private "my_auth_login_state" preferences file, and the auth
        // library receives the process-lifetime scope from above.
        C2Auth.configure(
            this,
            applicationCoroutineScope,
            SharedPreferencesLoginStateProvider(
                getSharedPreferences(
                    "my_auth_login_state",
                    Context.MODE_PRIVATE
                )
            ),
            DefaultSignProvider.Factory
        )

        AppUpdateUtil.update()
        LoginManager.initAmfaComponent(RevokeHelper)
        // Resolves the switched-to account to a stored AuthModel whose address equals the
        // user-entered address and whose account matches, accepting only HTTPS entries. It returns
        // that model's noise, or null when nothing matches; e.g. address "nas.local" with account
        // "admin" over HTTP yields null even if a stored model has both.
        LoginManager.bindWithSwitchAccount {
            val authModel = AuthRepository.dataOrEmpty.firstOrNull { model ->
                it?.userInputAddress == model.address && it.account == model.account && it.isHttps
            }
            authModel?.noise
        }
        RetryLogoutManager.retryLogout(this)

        if ("robolectric" != Build.FINGERPRINT) {
            // MainScope runs on the main dispatcher and is never cancelled here, so the unpair
            // retry is launched and left to finish on its own.
            MainScope().launch {
                SNSManager(this@App).retryUnPair()
            }
        }
    }

    /**
     * Keeps only relay records whose serverId equals the address of a stored QuickConnect
     * AuthModel. For example, stored QuickConnect addresses ["myid"] with records for "myid" and
     * "old" leave only "myid"; with no QuickConnect entries, every record is cleared.
     */
    private fun clearUnusedRelayRecords() {
        val addressList = AuthRepository.dataOrThrow
                .filter { it.getAddressType() == AuthModel.AddressType.QUICKCONNECT }
                .map {
                    it.address
        }
        RelayUtil.getAllRelayRecords().forEach {
            if (!addressList.contains(it.key.serverId)) {
                RelayUtil.clearRelayRecord(it.key)
            }
        }
    }
}
