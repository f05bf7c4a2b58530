/*
 * Hosts the app's main screen: a bottom navigation between the auth list and the OTP list, plus
 * handlers for the intents and child-activity results that land on it. Between onStart and onStop
 * it binds SignInRequestService and listens for network changes, and onStop releases both. Sign-in
 * requests from the service pass through verdictViewModel's LiveData to SignInVerdictHelper, which
 * shows the approve or deny prompt and reports the outcome as a snackbar or dialog. On each
 * resume, checkFlow decides whether to divert to the tutorial, screen-lock or all-empty screens,
 * and sets isReadyToAdd, which the list observers read before redirecting. Backup status changes
 * show one blocking dialog at a time until the user acknowledges one.
 */
package com.zalvono.securesignin

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.ConnectivityInterface
import com.zalvono.securesignin.auth.ConnectivityReceiver
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.auth.SignInVerdictHelper
import com.zalvono.securesignin.auth.SignInVerdictWebApi.SignInRequestVo
import com.zalvono.securesignin.auth.isConnectivityAvailable
import com.zalvono.securesignin.authverdict.VerdictViewModel
import com.zalvono.securesignin.authverdict.VerdictViewModel.SignInRequestData
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backuplog.BackupLogger
import com.zalvono.securesignin.c2identity.C2ConnectionManager.C2Exception
import com.zalvono.securesignin.capture.CodeCaptureManager
import com.zalvono.securesignin.capture.CodeParser
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.core.ActivityExt.checkAllowScreenCapture
import com.zalvono.securesignin.core.ActivityExt.goAppUpdate
import com.zalvono.securesignin.core.ActivityExt.showAlertDialog
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.databinding.ActivityMainBinding
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.sns.SignInRequestNotification
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.FilterableViewModel
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.auth.AccountTypeActivity
import com.zalvono.securesignin.ui.auth.AppLoginActivity
import com.zalvono.securesignin.ui.auth.AuthDetailActivity
import com.zalvono.securesignin.ui.auth.AuthItem
import com.zalvono.securesignin.ui.auth.AuthViewModel
import com.zalvono.securesignin.ui.auth.WebLoginableViewModel
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.securesignin.ui.otp.OtpAddActivity
import com.zalvono.securesignin.ui.otp.OtpAddViewModel
import com.zalvono.securesignin.ui.otp.OtpViewModel
import com.zalvono.securesignin.ui.screenlock.ScreenLockRequiredActivity
import com.zalvono.securesignin.ui.settings.BackupSettingsActivity
import com.zalvono.securesignin.ui.settings.SettingsActivity
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import com.zalvono.securesignin.ui.tutorial.AllEmptyActivity
import com.zalvono.securesignin.ui.tutorial.TutorialActivity
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.ui.documents.activity.DocumentActivity
import com.zalvono.sylibx.webapi.throwable.WebApiException

/**
 * Implements GDPRHelper.Callbacks to receive onGDPRAgreed, and ConnectivityInterface, which
 * requires the connectivityReceiver property registered in onStart and unregistered in onStop.
 */
class MainActivity : AuthBaseActivity(), GDPRHelper.Callbacks, LogInterface, ConnectivityInterface {

    /**
     * Visible across the module, not only to this class; this class uses its listData,
     * isNetworkUnavailable and isRefreshing LiveData.
     */
    internal lateinit var authViewModel: AuthViewModel

    private lateinit var otpViewModel: OtpViewModel
    private lateinit var binding: ActivityMainBinding
    private lateinit var mainViewModel: MainViewModel
    private lateinit var filterableViewModel: FilterableViewModel

    /**
     * Set to false at the start of every checkFlow pass and to true only when that pass reaches
     * one of its last three branches. The list observers redirect to AllEmptyActivity only while
     * it is true, so they stay quiet while the GDPR dialog, tutorial or screen-lock screen is
     * pending.
     */
    private var isReadyToAdd: Boolean = false
    /**
     * Kept so that a second status emission does not stack another dialog while one is showing;
     * each positive button clears it.
     */
    private var backupStoppedDialog: AlertDialog? = null

    /**
     * Records which tab initNavView made the start destination, so onWindowFocusChanged can write
     * the preference only when the user has moved to the other tab.
     */
    private var isStartWithOtp: Boolean? = false
    /**
     * Both are activity-scoped, so fragments that ask the activity for the same class share these
     * instances.
     */
    private val webLoginViewModel: WebLoginableViewModel by viewModels()
    private val verdictViewModel: VerdictViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view models are fetched before any observer below is attached, because every
        // observer and handleIntent reads them.
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        otpViewModel = ViewModelProvider(this).get(OtpViewModel::class.java)
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        filterableViewModel = ViewModelProvider(this).get(FilterableViewModel::class.java)

        checkAllowScreenCapture()

        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(R.style.Theme_Auth)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // On recreation the graph is not inflated again, so the navigation state restored by the
        // host fragment is kept.
        initNavView(savedInstanceState != null)

        InAPPReviewHelper.init(this)
        InsetUtil.addInsetsPadding(binding.root)
        val fm = supportFragmentManager
        // If the agreement dialog is shown and accepted, the result comes back through
        // onGDPRAgreed.
        GDPRHelper.checkAgreement(this, fm, null)

        // Backup Status Live Data
        BackupSettingUtil.getBackupStatusLiveData().observe(this) {
            // Observed with this activity as owner, so status changes arrive only while the
            // activity is at least started.
            this.onBackupStatusChanged(it)
        }

        verdictViewModel.signInRequestReceivedLiveData.observe(this) {
            when {
                // Null means no request is pending. While the helper is already asking, a newer
                // request is not shown here.
                it == null -> {
                    /** no-op */
                }
                verdictHelper.isAsking -> {
                    /** no-op */
                }
                else -> verdictHelper.showSignInRequest(this, lifecycleScope, it.authModel, it.signInRequestVo)
            }
        }

        // When the network comes back, the relay cache is reset and a refresh is run, but at most
        // once every QUICKCONNECT_CHECK_INTERVAL_MILLS. Example: last check at 0 s, available
        // again at 20 s, so nothing happens; available at 31 s, so it runs and the stamp becomes
        // 31 s. Because the stamp starts at 0, the first availability always triggers.
        authViewModel.isNetworkUnavailable.observe(this) {
            val now = System.currentTimeMillis()
            if (!it && lastCheckQuickConnectTime + QUICKCONNECT_CHECK_INTERVAL_MILLS < now) {
                lastCheckQuickConnectTime = now

                // Reset relay cache time if network available
                val intent = Intent("com.zalvono.sylib.syhttp3.UPDATE_RELAY").setPackage(packageName)
                // setPackage limits delivery of the broadcast to receivers in this app's own
                // package.
                sendBroadcast(intent)

                // With no authenticator id this queries every account; it does nothing while the
                // service is unbound.
                onRefresh()
            }
        }

        // Follow the first incoming data to enter app
        authViewModel.listData.observe(this) {
            // Redirects only when checkFlow has finished (isReadyToAdd), both lists are empty and
            // backup is off, so an empty list while backup can restore data is left alone.
            if (isReadyToAdd && isAllEmpty() && !BackupSettingUtil.getBackupStatus().isBackupEnable) {
                startAllEmptyActivity(this)
            }
            // The badge depends only on auth statuses, so only the auth observer refreshes it.
            updateNavBadge()
            updateNavTitle()
        }
        otpViewModel.listData.observe(this) {
            if (isReadyToAdd && isAllEmpty() && !BackupSettingUtil.getBackupStatus().isBackupEnable) {
                startAllEmptyActivity(this)
            }
            updateNavTitle()
        }

        // Zero or negative codes are ignored. A positive code first tells local listeners to
        // update their cookies, then is shown like a child-activity result.
        webLoginViewModel.resultCode.observe(this) { actionResult ->
            if (actionResult > 0) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("update_cookie"))
                handleActionResult(actionResult)
            }
        }

        filterableViewModel.isFiltering.observe(this) { isFiltering ->
            // Do nothing if it is still untouched
            if (isFiltering == null) {
                return@observe
            }
            // The bottom bar is hidden while the list is filtered and shown again afterwards.
            binding.navView.visibility = if (isFiltering) View.GONE else View.VISIBLE
        }

        // The launch intent is handled only after every observer is attached and the nav graph is
        // set, since the handlers switch tabs and read the view models.
        handleIntent(intent)
    }

    /**
     * The start destination comes from the saved tab preference, so system back from any screen
     * returns to the tab the user last left.
     */
    private fun initNavView(isAlreadyInit: Boolean) {
        val navView: BottomNavigationView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment)
        if (!isAlreadyInit) {
            val navGraph = navController.navInflater.inflate(R.navigation.mobile_navigation)
            // System back will jump back to start navigation.
            if (SettingsPrefModel.isNavItemOtp) {
                isStartWithOtp = true
                navGraph.setStartDestination(R.id.navigation_otp)
            } else {
                isStartWithOtp = false
                navGraph.setStartDestination(R.id.navigation_auth)
            }
            navController.graph = navGraph
        }

        // Both tabs are top-level destinations, so neither shows an up arrow in the action bar.
        val appBarConfiguration = AppBarConfiguration.Builder(R.id.navigation_auth, R.id.navigation_otp)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        //NavUI set MenuItem.setChecked() for us
        navView.setupWithNavController(navController)
        //Do nothing while a nav item is reselected
        navView.setOnItemReselectedListener { }
    }

    /**
     * Override Callbacks, GDPR agree callback
     */
    override fun onGDPRAgreed(
            fromDialog: Boolean,
            info: AgreementInfo,
            bundle: Bundle?
    ) {
        // Only a fresh acceptance in the dialog is handled. The earlier checkFlow pass stopped
        // while the dialog was pending, so it is run again now to continue the launch sequence.
        if (fromDialog) {
            FirebaseServiceUtil.setAgreeFromGDPR(info.isAgreeUdc)
            checkFlow()
        }
    }

    /**
     * super.onNewIntent does not replace getIntent, so the new intent is passed straight to the
     * handlers.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The handlers run in order and the first one that returns true ends the chain. Example: a
     * sign-in intent whose account is not yet in the loaded list makes the first handler return
     * false; handleRefreshIntent then sees the same authenticator_id and refreshes that account
     * instead.
     */
    private fun handleIntent(intent: Intent?) {
        if (handleSignInRequestIntent(intent)) return
        if (handleVerdictFailIntent(intent)) return
        if (handleRefreshIntent(intent)) return
        if (handleOtpIntent(intent)) return
        if (handleReviewIntent(intent)) return
    }

    /**
     * Taken from the application context, so the lazily created manager holds no reference to this
     * activity.
     */
    private val connectivityManager: ConnectivityManager by lazy {
        this.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Several transport types in one request are alternatives: a network that uses any one of them
     * matches.
     */
    private val networkRequest by lazy {
        NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        }.build()
    }

    /**
     * ConnectivityManager calls these methods off the main thread, hence postValue rather than
     * setting value directly.
     */
    private val networkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.d(TAG, "network available")
                authViewModel.isNetworkUnavailable.postValue(false)
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                Log.d(TAG, "network losing")
            }

            /**
             * Losing one network does not mean there is no connectivity, since another may remain.
             * The real state is checked again on the main thread after 1000 ms.
             */
            override fun onLost(network: Network) {
                Log.d(TAG, "network lost")
                // Check connectivity again after a short delay
                Handler(Looper.getMainLooper()).postDelayed({
                    val isConnectivityAvailable = connectivityManager.isConnectivityAvailable()
                    authViewModel.isNetworkUnavailable.postValue(!isConnectivityAvailable)
                }, 1000)
            }

            override fun onUnavailable() {
                Log.d(TAG, "network unavailable")
                authViewModel.isNetworkUnavailable.postValue(true)
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop through the ConnectivityInterface helpers.
     */
    override var connectivityReceiver: ConnectivityReceiver = ConnectivityReceiver()
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity starts. The grant result is not used.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onStart() {
        super.onStart()
        // A query cut short when onStop unbound the service leaves no one to clear the spinner, so
        // it is reset while there is no service.
        if (service == null) {
            authViewModel.isRefreshing.value = false
        }
        // Get sign in request service instance
        val intent = Intent(this, SignInRequestService::class.java)
        // Binding is asynchronous: service stays null until onServiceConnected runs, so refreshes
        // requested before then wait in highPriorityAuthenticatorId or do nothing.
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // Sets the current state once synchronously, because network callbacks only report later
        // changes.
        checkNetwork()
        registerConnectivityReceiver(this)
        try {
            // Failures to register are swallowed. isNetworkUnavailable then changes only through
            // checkNetwork and the receiver.
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        } catch (e: Exception) {
            // no-op
        }
    }

    override fun onResume() {
        super.onResume()

        // Save app open status
        FirebaseAnalyticsUtil.notifyAppOpen()
        // Clear all sign-in request notification
        SignInRequestNotification.clearSignInRequestNotifications()
        // Runs on every resume, so coming back from the tutorial, screen-lock or all-empty screens
        // re-evaluates the whole launch sequence.
        checkFlow()
        updateNavTitle()
    }

    /**
     * Applies the first rule that matches. Example: device without a screen lock and one OTP
     * entry, so the screen-lock screen opens and isReadyToAdd stays false. Device without a screen
     * lock, no entries and backup off, so the all-empty screen opens. While the GDPR dialog is
     * due, nothing runs until onGDPRAgreed calls this again.
     */
    private fun checkFlow() {
        isReadyToAdd = false
        val gdprInfo = GDPRHelper.getAgreementInfo(this)
        // Ask for newer agreement
        if (gdprInfo.shouldShowDialog(true)) {
            // no Op
        } else {
            if (TutorialActivity.isFirstTimeLaunch(this)) {
                startTutorialActivity(this)
            } else {
                /*
                The sequence here will be:
                  a. If the device is not secure and there are entries, require a screen lock
                  b. If no entries and backup is off, show AllEmptyActivity
                  c. Otherwise continue, polling backup status if backup is on
              */
                if (!ScreenLockUtil.isDeviceSecure(this) && !isAllEmpty()) {
                    startScreenLockRequiredActivity(this, false)
                } else if (isAllEmpty() && !BackupSettingUtil.getBackupStatus().isBackupEnable) {
                    startAllEmptyActivity(this)
                } else if (AppUpdateUtil.needActionForPreview) {
                    showPreviewMessage()
                    // The preview dialog is non-cancellable, and its button clears the flag and
                    // runs this method again, which lands in one of the later branches.
                    isReadyToAdd = true
                } else if (BackupSettingUtil.getBackupStatus().isBackupEnable) {
                    // Polling started here is stopped in onStop and started again by the next
                    // resume.
                    mainViewModel.startPollingBackupStatus()
                    isReadyToAdd = true
                } else {
                    isReadyToAdd = true
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Undoes what onStart set up: polling, the network callback, the receiver and the service
        // binding.
        mainViewModel.stopPollingBackupStatus()
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            unregisterConnectivityReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (service != null) {
            unbindService(connection)
            // Cleared so that onRefresh and handleRefreshIntent treat the service as absent until
            // the next bind connects.
            service = null
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // When focus is lost, the current tab is saved as the next launch's start tab, but only if
        // it differs from the tab this instance started on. This avoids rewriting an unchanged
        // preference.
        if (!hasFocus) {
            val currentNavItem = binding.navView.selectedItemId
            if (currentNavItem == R.id.navigation_otp && isStartWithOtp != true) {
                SettingsPrefModel.setNavItemOtp()
            } else if (currentNavItem == R.id.navigation_auth && isStartWithOtp != false) {
                SettingsPrefModel.setNavItemAuth()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_action_bar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val refreshItem = menu.findItem(R.id.refresh)
        // Enabled only when the auth list is loaded and not empty; a null list disables it.
        refreshItem.isEnabled = authViewModel.listData.value?.isEmpty()?.not() ?: false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Do not handle it for fragment if not in WebViewLogin
                if (!webLoginViewModel.cancelLogin()) {
                    finish()
                }
            }
            // Toolbar refresh passes no authenticator id but asks for a finish notice, so the user
            // sees the generic no-request dialog if nothing came in.
            R.id.refresh -> onRefresh(notifyFinished = true)
            R.id.add -> CodeCaptureManager.startCapture(this)
            R.id.settings -> startSettingsActivity(this)
            R.id.dev_backup_log -> BackupLogger.startDevBackupLogActivity(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Do not handle it for fragment if not in WebViewLogin
        if (webLoginViewModel.cancelLogin()) {
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // Returning from the screen-lock prompt continues the interrupted add with any result
        // other than cancel, reusing its from extra or FROM_TOOLBAR by default. This path returns
        // before super.
        if (requestCode == ScreenLockRequiredActivity.REQUEST_SCREENLOCK_BEFORE_ADD) {
            if (resultCode != Activity.RESULT_CANCELED) {
                CodeCaptureManager.startCapture(this, data?.getIntExtra("from", CodeCaptureActivity.FROM_TOOLBAR))
            }
            return
        } else {
            var realResultCode = resultCode
            // A cancel from the all-empty screen may hide a restore that App recorded; that stored
            // code is used instead. It is reset to 0 so a later cancel does not replay it, and 0
            // is not a handled code.
            if (requestCode == AllEmptyActivity.REQUEST_ALL_EMPTY_ADD && resultCode == Activity.RESULT_CANCELED) {
                realResultCode = App.restoreBackupResultCode
                // reset App.restoreBackupResultCode
                App.restoreBackupResultCode = 0
            }

            handleActionResult(realResultCode)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Turns an add or update result into a snackbar and a switch to the matching tab. Codes not
     * listed are ignored and skip the analytics step. Only auth results set forceReques, which on
     * Android 13 and later asks for the notification permission, since sign-in requests arrive as
     * notifications.
     */
    private fun handleActionResult(resultCode: Int) {
        var handledFlag = true
        var forceReques = false
        when (resultCode) {
            CodeCaptureActivity.RESULT_AUTH_ADDED -> {
                showSnackBar(R.string.auth_msg_added)
                scrollToAdded(R.id.navigation_auth)
                forceReques = true
            }
            OtpAddViewModel.RESULT_OTP_DUPLICATED -> {
                showSnackBar(R.string.otp_msg_duplicated)
                scrollToAdded(R.id.navigation_otp)
            }
            OtpAddViewModel.RESULT_OTP_UPDATED -> {
                showSnackBar(R.string.otp_msg_updated)
                scrollToAdded(R.id.navigation_otp)
            }
            CodeCaptureActivity.RESULT_OTP_ADDED -> {
                showSnackBar(R.string.otp_msg_added)
                scrollToAdded(R.id.navigation_otp)
            }
            CodeCaptureActivity.RESULT_OTP_DUPLICATED -> {
                showSnackBar(R.string.otp_msg_duplicated)
                scrollToAdded(R.id.navigation_otp)
            }
            CodeCaptureActivity.RESULT_OTP_UPDATED -> {
                showSnackBar(R.string.otp_msg_updated)
                scrollToAdded(R.id.navigation_otp)
            }
            CodeCaptureActivity.RESULT_AUTH_UPDATED -> {
                showSnackBar(R.string.auth_msg_updated)
                scrollToAdded(R.id.navigation_auth)
                forceReques = true
            }
            OtpAddViewModel.RESULT_OTP_ADDED -> {
                showSnackBar(R.string.otp_msg_added)
                scrollToAdded(R.id.navigation_otp)
            }
            AllEmptyActivity.RESULT_BACKUP_FINISHED -> {
                // do nothing
            }
            else -> handledFlag = false
        }
        // User properties are refreshed only after a recognized result and only while analytics
        // sharing is enabled.
        if (handledFlag && FirebaseServiceUtil.isShareAnalytics()) {
            FirebaseAnalyticsUtil.initUserProperties(this)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && forceReques) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Set by onServiceConnected and cleared on disconnect and in onStop; while null, refresh
     * requests cannot reach the service.
     */
    private var service: SignInRequestService? = null
    /**
     * A refresh target saved by handleRefreshIntent while the service was unbound;
     * onServiceConnected runs it once and then clears it.
     */
    private var highPriorityAuthenticatorId: String? = null
    /**
     * Starts at 0 so the first network-available event always passes the interval check in
     * onCreate.
     */
    private var lastCheckQuickConnectTime: Long = 0
    /**
     * Created on first use; its listener turns verdict outcomes into snackbars, dialogs and a
     * review trigger on approval.
     */
    private val verdictHelper: SignInVerdictHelper by lazy {
        SignInVerdictHelper().apply {
            setVerdictListener(object : SignInVerdictHelper.VerdictListener {
                override fun onCancel() {
                    // no Op
                }

                override fun onApproveSuccess() {
                    showSnackBar(R.string.auth_msg_approved)
                    InAPPReviewHelper.triggerByApproveSignIn(this@MainActivity)
                }

                override fun onDenySuccess() {
                    showSnackBar(R.string.auth_msg_denied)
                }

                override fun onFail(e: Exception) {
                    // The exception type decides the presentation: web API errors become a
                    // snackbar, C2 errors become a dialog only when unknown, unreachable-network
                    // errors show a dialog with their own message, and anything else is recorded
                    // and shows a generic try-again dialog.
                    when (e) {
                        is AppWebApiException -> {
                            showSnackBar(e.getMessage(this@MainActivity))
                        }
                        is WebApiException -> {
                            showSnackBar(e.getMessage(this@MainActivity))
                        }
                        is C2Exception -> {
                            if (e.isUnknownError()) {
                                this@MainActivity.showAlertDialog(e.getMessage(this@MainActivity), getString(R.string.error))
                            } else {
                                showSnackBar(e.getMessage(this@MainActivity))
                            }
                        }
                        else -> {
                            if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
                                val message = NetworkExceptionUtil.getNetworkUnreachableExceptionMsg(this@MainActivity, e)
                                this@MainActivity.showAlertDialog(message, getString(R.string.error))
                            } else {
                                //unknow
                                FirebaseAnalyticsUtil.recordException(e, "Verdict failed in MainActivity")
                                this@MainActivity.showAlertDialog(R.string.auth_msg_try_again, R.string.error)
                            }
                        }
                    }

                }

                override fun onAuthenticationFail(errorString: String?) {
                    // A null error string shows nothing.
                    errorString?.let { showSnackBar(it) }
                }
            })
        }
    }

    /**
     * Requests are not shown directly but go through the LiveData, so the observer in onCreate
     * applies the isAsking check and acts only while the activity is started.
     */
    private val requestListener = object : SignInRequestService.RequestListener {
        override fun onRequestReceived(authModel: AuthModel, signInRequestVo: SignInRequestVo) {
            verdictViewModel.signInRequestReceivedLiveData.value = SignInRequestData(authModel, signInRequestVo)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            // Only the in-process LocalBinder is used; a null or other binder is ignored.
            val localBinder = binder as? SignInRequestService.LocalBinder ?: return
            service = localBinder.service
            localBinder.service.addRequestListener(requestListener)
            if (highPriorityAuthenticatorId != null) {
                onRefresh(highPriorityAuthenticatorId, true)
                highPriorityAuthenticatorId = null
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The listener is detached before the reference is dropped.
            service?.removeRequestListener(requestListener)
            service = null
        }

        // A dead or null binding leaves service null; the user only sees a generic error.
        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            showSnackBar(R.string.error_unknown)
        }

        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            showSnackBar(R.string.error_unknown)
        }
    }

    /**
     * Shows the prompt only when the intent has an authenticator id, a parcelled request and a
     * matching loaded account whose URL is set or whose status is verdictable. Example: a blank
     * URL with a null status returns false. Any failure, including a parcel error, also returns
     * false so later handlers can try the intent.
     */
    private fun handleSignInRequestIntent(intent: Intent?): Boolean {
        var needScrollAuth = false
        if (intent != null) {
            val authenticatorId = intent.getStringExtra(KEY_AUTHENTICATOR_ID)
            if (authenticatorId != null) {
                try {
                    // Before Android 13 the class loader must be set for the typed parcel to
                    // unmarshal, and the deprecated untyped getter is used; newer versions use the
                    // typed overload.
                    val signInRequestVo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        intent.setExtrasClassLoader(SignInRequestVo::class.java.classLoader)
                        @Suppress("DEPRECATION") intent.getParcelableExtra<SignInRequestVo>(KEY_SIGN_IN_REQUEST_VO)
                    } else {
                        intent.getParcelableExtra(KEY_SIGN_IN_REQUEST_VO, SignInRequestVo::class.java)
                    } ?: return false
                    val authModel = authViewModel.listData.value?.find { it.authenticatorId == authenticatorId } ?: return false
                    if (authModel.url.isBlank() && authModel.status?.isVerdictable() != true) {
                        return false
                    }
                    verdictHelper.showSignInRequest(this, lifecycleScope, authModel, signInRequestVo)
                    needScrollAuth = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
        }
        if (needScrollAuth) {
            // The activity's intent is replaced with an empty one so a later handleIntent on the
            // same intent does not show the prompt again.
            setIntent(Intent())
            return true
        }
        return false
    }

    private fun handleVerdictFailIntent(intent: Intent?): Boolean {
        // A failed verdict only brings the user to the auth tab; no dialog is shown here.
        if (intent != null && intent.getBooleanExtra(KEY_IS_VERDICT_FAILED, false)) {
            setIntent(Intent())
            scrollToAdded(R.id.navigation_auth)
            return true
        }
        return false
    }

    private fun handleRefreshIntent(intent: Intent?): Boolean {
        if (intent != null) {
            val authenticatorId = intent.getStringExtra(KEY_AUTHENTICATOR_ID)
            if (authenticatorId != null) {
                setIntent(Intent())
                scrollToAdded(R.id.navigation_auth)
                // Without a bound service the id is saved and run by onServiceConnected after the
                // bind completes.
                if (service != null) {
                    onRefresh(authenticatorId, true)
                } else {
                    highPriorityAuthenticatorId = authenticatorId
                }
                return true
            }
        }
        return false
    }

    /**
     * Posted to the main looper so it runs after the current callback finishes, for example after
     * onCreate has wired NavigationUI. Setting selectedItemId then navigates through that
     * listener. The OTP tab also asks its list to scroll to the newest entry.
     */
    private fun scrollToAdded(itemId: Int) {
        Handler(Looper.getMainLooper()).post {
            try {
                binding.navView.selectedItemId = itemId
                if (itemId == R.id.navigation_otp) {
                    otpViewModel.scrollToNewborn.value = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes only on change. LiveData notifies even when the same value is set, and each false
     * would otherwise trigger the network-available path in onCreate again; the initial null
     * always differs.
     */
    private fun checkNetwork() {
        val networkUnavailable = !connectivityManager.isConnectivityAvailable()
        if (authViewModel.isNetworkUnavailable.value != networkUnavailable) {
            authViewModel.isNetworkUnavailable.value = networkUnavailable
        }
    }

    private fun onBackupStatusChanged(type: BackupStatus) {
        // Once the user has acknowledged a backup dialog, later status changes show nothing.
        if (BackupSettingUtil.isBackupStatusChecked) {
            return
        }

        when (type) {
            BackupStatus.STOPPED -> this.showBackupStoppedAlertDialog(
                    message = R.string.backup_stopped_warning_desc,
                    isSettingRequired = true
            )
            BackupStatus.SESSION_EXPIRED -> this.showBackupStoppedAlertDialog(
                    message = R.string.backup_session_expired_warning_desc,
                    isSettingRequired = true
            )
            BackupStatus.REMOTE_DELETED -> this.showBackupStoppedAlertDialog(
                    message = R.string.backup_deleted_desc,
                    isSettingRequired = true
            )
            BackupStatus.REMOTE_FORMAT_CHANGED -> this.showBackupStoppedAlertDialog(
                    message = R.string.backup_format_too_old_desc,
                    isSettingRequired = true
            )
            // A remote format newer than this app can read offers an update instead of the backup
            // settings.
            BackupStatus.REMOTE_FORMAT_TOO_NEW -> this.showAppUpdateForBackupDialog()
            BackupStatus.TIME_DRIFT -> {
                FirebaseAnalyticsUtil.logTimeDrift()
                this.showBackupStoppedAlertDialog(
                        message = R.string.backup_time_drift_desc,
                        isTimeDrift = true
                )
            }
            BackupStatus.OTP_TOO_MANY -> this.showBackupStoppedAlertDialog(message = R.string.backup_suspend_for_otp_limit)
            BackupStatus.AUTH_TOO_MANY -> this.showBackupStoppedAlertDialog(message = R.string.backup_suspend_for_auth_limit)
            BackupStatus.BOTH_TOO_MANY -> this.showBackupStoppedAlertDialog(message = R.string.backup_suspend_for_both_limit)
            else -> { /** no-op */ }
        }
    }

    /**
     * Cancel leaves the status unchecked, so the dialog returns on the next status emission. Only
     * choosing update marks it checked.
     */
    private fun showAppUpdateForBackupDialog() {
        if (isFinishing) {
            return
        }

        AlertDialog.Builder(this).run {
            setTitle(R.string.backup_stopped_warning_title)
            setMessage(R.string.backup_format_too_new_desc)
            setCancelable(true)
            setNegativeButton(R.string.common_cancel) { _, _ -> }
            setPositiveButton(R.string.app_update_now) { _, _ ->
                this@MainActivity.goAppUpdate(true)
                BackupSettingUtil.setBackupStatusChecked(true)
            }
            create()
        }.show()
    }

    /**
     * isSettingRequired takes precedence over isTimeDrift; each positive button marks the status
     * checked and clears the stored dialog. Only the time-drift variant can be dismissed without
     * acknowledging, and a dismissed dialog no longer blocks a new one because only isShowing is
     * checked.
     */
    private fun showBackupStoppedAlertDialog(
            @StringRes title: Int = R.string.backup_stopped_warning_title,
            @StringRes message: Int = R.string.backup_stopped_warning_desc,
            isSettingRequired: Boolean = false,
            isTimeDrift: Boolean = false
    ) {
        if (isFinishing) {
            return
        }

        this.backupStoppedDialog?.let {
            if (it.isShowing) {
                return
            }
        }

        this.backupStoppedDialog = AlertDialog.Builder(this).run {
            setTitle(title)
            setMessage(message)
            setCancelable(false)
            if (isSettingRequired) {
                setPositiveButton(R.string.backup_stopped_go_to_setting) { _, _ ->
                    startBackupSettingsActivity(this@MainActivity)
                    BackupSettingUtil.setBackupStatusChecked(true)
                    this@MainActivity.backupStoppedDialog = null
                }
            } else if (isTimeDrift) {
                setCancelable(true)
                setPositiveButton(R.string.backup_stopped_go_to_setting) { _, _ ->
                    startDateSettingsActivity(this@MainActivity)
                    BackupSettingUtil.setBackupStatusChecked(true)
                    this@MainActivity.backupStoppedDialog = null
                }
            } else {
                setPositiveButton(R.string.str_ok) { _, _ ->
                    BackupSettingUtil.setBackupStatusChecked(true)
                    this@MainActivity.backupStoppedDialog = null
                }
            }

            create()
        }.apply {
            show()
        }
    }

    /**
     * Shown from checkFlow when the update-from-preview flag is set; its button clears the flag
     * and runs checkFlow again.
     */
    private fun showPreviewMessage() {
        AlertDialog.Builder(this).run {
            setTitle(R.string.app_update_from_preview_title)
            setMessage(R.string.app_update_from_preview_desc)
            setCancelable(false)
            setPositiveButton(R.string.common_got_it) { _, _ ->
                AppUpdateUtil.needActionForPreview = false
                checkFlow()
            }
            create()
        }.show()
    }

    /**
     * Handles VIEW intents carrying a data URI. The intent is cleared before parsing, so a failed
     * parse is not retried. A URI that is not an OTP scheme returns false and goes on to the
     * review handler; other parse errors and unexpected exceptions show a snackbar and end the
     * chain.
     */
    private fun handleOtpIntent(intent: Intent?): Boolean {
        if (intent != null && intent.action == Intent.ACTION_VIEW) {
            if (intent.dataString.isNullOrBlank()) {
                return false
            }
            setIntent(Intent())
            val otpData = try {
                OtpCodeParser(intent.dataString!!).result
            } catch (e: CodeParser.InvalidCodeException) {
                // Ignore not_otp error, as it may be another scheme
                if (e.codeError == CodeParser.CodeError.NOT_OTP_SCHEME) {
                    return false
                } else {
                    e.printStackTrace()
                    showSnackBar(getString(CodeParser.getStringRes(e.codeError)))
                    return true
                }
            } catch (e: Exception) {
                showSnackBar(e.toString())
                return true
            }
            if (otpData != null) {
                // When the stored count has already reached Constant.OTP_PROFILE_MAX_NUM, the
                // profile is refused with a dialog and nothing is added.
                if (OtpRepository.size >= Constant.OTP_PROFILE_MAX_NUM) {
                    FirebaseAnalyticsUtil.logOtpTooMany()
                    showAlertDialog(R.string.otp_add_error_exceed_max, R.string.otp_add_error_exceed_max_title)
                } else {
                    addOtpProfile(otpData)
                }
            }
            return true
        }
        return false
    }

    /**
     * The repository result is mapped to the same codes OtpAddActivity returns, and passed through
     * onActivityResult with the request code startOtpAddActivity uses. A deep-link add therefore
     * ends in the same snackbar and tab switch as a manual add. An unmapped result throws.
     */
    private fun addOtpProfile(otpData: OtpData) {
        FirebaseAnalyticsUtil.logOtpAddEvent(true, otpData.issuer)
        val result = OtpRepository.addOtp(this, otpData)
        val actionResult = when (result) {
            OtpRepository.RESULT_ADDED -> OtpAddViewModel.RESULT_OTP_ADDED
            OtpRepository.RESULT_UPDATED -> OtpAddViewModel.RESULT_OTP_UPDATED
            OtpRepository.RESULT_DUPLICATED -> OtpAddViewModel.RESULT_OTP_DUPLICATED
            else -> throw IllegalStateException("Unknown addOtp result")
        }
        this.onActivityResult(20512, actionResult, null)
    }

    private fun handleReviewIntent(intent: Intent?): Boolean {
        if (intent != null) {
            val authenticatorId = intent.getStringExtra(KEY_TRIGGER_REVIEW_AUTH_ID)
            if (authenticatorId != null) {
                setIntent(Intent())
                scrollToAdded(R.id.navigation_auth)
                // Opens the account's detail screen with triggerReview set, after queuing the
                // switch to the auth tab.
                startAuthDetailActivity(this, authenticatorId, triggerReview = true)

                return true
            }
        }

        return false
    }

    /**
     * A list that is not loaded yet counts as empty, the same as an empty one.
     */
    private fun isAllEmpty(): Boolean {
        val otpList = otpViewModel.listData.value
        val authList = authViewModel.listData.value

        if (otpList.isNullOrEmpty() && authList.isNullOrEmpty()) {
            return true
        }

        return false
    }

    private fun updateNavBadge() {
        // An item counts as an error when its status is null or reports isError as anything but
        // false. Example: a null status gives a null result, which is not false, so the badge
        // shows.
        if (authViewModel.listData.value?.find { it.status?.isError() != false } != null) {
            binding.navView.getOrCreateBadge(R.id.navigation_auth)
        } else {
            binding.navView.removeBadge(R.id.navigation_auth)
        }
    }

    private fun updateNavTitle() {

    }

    /**
     * Anchored to the bottom navigation so the snackbar appears above the bar rather than over it.
     */
    fun showSnackBar(msg: String, duration: Int = Snackbar.LENGTH_LONG) {
        val snackbar = Snackbar.make(binding.container, msg, duration).apply {
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.status_text_color))
            setAnchorView(R.id.nav_view)
        }
        snackbar.show()
    }

    fun showSnackBar(msgId: Int) {
        showSnackBar(getString(msgId))
    }

    /**
     * Installs the finish listener and then starts a query, but only when the service is bound;
     * otherwise nothing happens and isRefreshing is left unchanged.
     */
    fun onRefresh(
            authenticatorId: String? = null,
            notifyFinished: Boolean? = null
    ) {
        service?.setOnQueryFinishListener(object : SignInRequestService.QueryListener {
            override fun onQueryFinished(hadRequest: Boolean) {
                var message = getString(R.string.auth_msg_no_request)
                // A dialog appears only when the caller asked for notice and the query found no
                // request. The generic message is replaced when the id matches a loaded account: a
                // non-NORMAL status names a connection failure, a NORMAL one says that account had
                // no request. Placeholder tokens are filled from the account.
                if (notifyFinished == true && !hadRequest) {
                    authenticatorId?.also { authId ->
                        authViewModel.listData.value?.find { it.authenticatorId == authId }?.also { authModel ->
                            if (authModel.status != AuthModel.Status.NORMAL) {
                                message = getString(
                                        when (authModel.service) {
                                            AuthService.C2 -> R.string.auth_msg_fail_connect_to_c2
                                            AuthService.SA -> R.string.auth_msg_fail_connect_to_sa
                                            else -> R.string.auth_msg_fail_connect_to_url
                                        }
                                )
                                        .replace("_HOSTNAME_", AuthItem.getName(authModel))
                                        .replace("_URL_", authModel.address)
                            } else {
                                message = getString(
                                        when (authModel.service) {
                                            AuthService.C2 -> R.string.auth_msg_no_request_for_account_on_c2
                                            AuthService.SA -> R.string.auth_msg_no_request_for_account_on_sa
                                            else -> R.string.auth_msg_no_request_for_account
                                        }
                                )
                                        .replace("_HOSTNAME_", AuthItem.getName(authModel))
                                        .replace("_ACCOUNT_", authModel.account)
                            }
                        }
                    }
                    this@MainActivity.showAlertDialog(message)
                }
                // Cleared on every finished query, whether or not a dialog was shown.
                authViewModel.isRefreshing.value = false
            }
        })
        service?.apply {
            authViewModel.isRefreshing.value = true
            queryNow(authenticatorId)
        }
    }

    companion object {

        /**
         * Extra keys for the intents handleIntent reads; notifications and other screens must use
         * the same strings.
         */
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        const val KEY_SIGN_IN_REQUEST_VO = "sign_in_request_vo"
        const val KEY_IS_VERDICT_FAILED = "is_verdict_failed"
        const val KEY_TRIGGER_REVIEW_AUTH_ID = "trigger_review_auth_id"

        /** Minimum interval of check quick connect during selected, unit: ms */
        const val QUICKCONNECT_CHECK_INTERVAL_MILLS = 30L * 1000L // 30 sec

        fun startSignInActivity(activity: Activity) {
            activity.startActivityForResult(Intent(activity, AppLoginActivity::class.java), AppLoginActivity.REQUEST_SIGN_IN)
        }

        fun startAccountTypeActivity(activity: Activity) {
            activity.startActivityForResult(Intent(activity, AccountTypeActivity::class.java), AccountTypeActivity.REQUEST_ACCOUNT_TYPE)
        }

        fun startOtpAddActivity(activity: Activity) {
            // The same request code is reused by addOtpProfile so both add paths produce identical
            // results.
            activity.startActivityForResult(Intent(activity, OtpAddActivity::class.java), 20512)
        }

        fun startSettingsActivity(activity: Activity) {
            activity.startActivity(Intent(activity, SettingsActivity::class.java))
        }

        fun startBackupSettingsActivity(activity: Activity) {
            activity.startActivity(Intent(activity, BackupSettingsActivity::class.java))
        }

        fun startTutorialActivity(activity: Activity) {
            val tutorialIntent = Intent(activity, TutorialActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            activity.startActivity(tutorialIntent)
        }

        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a second one;
         * its result returns with REQUEST_ALL_EMPTY_ADD, which onActivityResult handles.
         */
        fun startAllEmptyActivity(activity: Activity) {
            val intent = Intent(activity, AllEmptyActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            activity.startActivityForResult(intent, AllEmptyActivity.REQUEST_ALL_EMPTY_ADD)
        }

        fun startAuthDetailActivity(
                activity: Activity,
                authenticatorId: String,
                triggerReview: Boolean = false
        ) {
            activity.startActivity(Intent(activity, AuthDetailActivity::class.java).apply {
                putExtra("authenticator_id", authenticatorId)
                putExtra("trigger_review", triggerReview)
            })
        }

        /**
         * With no from value the screen is started without a result. FROM_ALL_EMPTY_FOR_RESTORE
         * requests REQUEST_SCREENLOCK_BEFORE_RESTORE; any other value requests
         * REQUEST_SCREENLOCK_BEFORE_ADD, which onActivityResult turns into a capture. A
         * cancellable prompt is sent in the first-time-unset state; otherwise the detected-unset
         * state is used.
         */
        fun startScreenLockRequiredActivity(
                activity: Activity,
                isCancellable: Boolean? = false,
                from: Int? = null
        ) {
            val intent = Intent(activity, ScreenLockRequiredActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("cancellable", isCancellable)
                putExtra("from", from)
                putExtra("state", if (isCancellable == true) ScreenLockRequiredActivity.STATE_FIRST_TIME_UNSET else ScreenLockRequiredActivity.STATE_DETECTED_UNSET)
            }
            from?.let {
                val request = if (from == CodeCaptureActivity.FROM_ALL_EMPTY_FOR_RESTORE) {
                    ScreenLockRequiredActivity.REQUEST_SCREENLOCK_BEFORE_RESTORE
                } else {
                    ScreenLockRequiredActivity.REQUEST_SCREENLOCK_BEFORE_ADD
                }
                activity.startActivityForResult(intent, request)
            } ?: run {
                activity.startActivity(intent)
            }
        }

        fun startHelpActivity(activity: Activity) {
            activity.startActivity(DocumentActivity.generateHelpIntent(activity))
        }

        fun startDateSettingsActivity(activity: Activity) {
            // Opens the system date and time settings, offered when backup stops because of clock
            // drift.
            activity.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
        }
    }
}
