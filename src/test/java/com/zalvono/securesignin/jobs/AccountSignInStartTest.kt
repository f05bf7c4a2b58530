package com.zalvono.securesignin.jobs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.ConnectivityService
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.ui.auth.AccountTypeActivity
import com.zalvono.securesignin.ui.auth.AuthDetailActivity
import com.zalvono.securesignin.ui.auth.AppLoginActivity
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.stubs.relay.RelayDirectoryServer
import com.zalvono.stubs.relay.RelayDirectoryServer.Candidate
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.syhttp3.relay.RelayManager
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.RelayService
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil
import java.io.Closeable
import java.net.ServerSocket
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * Jobs A2, A5, A9 and A10 from the app's start against the NAS stand-in: adding an account by a
 * browser sign-in on the vendor-account site, signing in again to an expired account from the list,
 * adding one by its QuickConnect id and following the relay when it moves, and trusting an
 * unverified certificate. Robolectric has no browser: the test plays its part (the sign-in page
 * issues a code, the redirect comes back through the app's intent filter).
 */
@RunWith(RobolectricTestRunner::class)
class AccountSignInStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nas = NasServer(freePort(), "nas.example.test", "mynas").start()
    private val accounts = NasAccounts(nas)
    private val address = "nas.example.test:${nas.port}"
    /** The servers to close after the test. */
    private val servers = mutableListOf<Closeable>(nas)
    /** The screens from the main one down to the last opened, each with the intent that opened it. */
    private val screens = mutableListOf<Pair<Activity, Intent?>>()

    init {
        CertificateStorageManager.init(app)
        CertificateStorageManager.getTrustedCertificateItems().forEach { CertificateStorageManager.remove(it) }
        accounts.addUser("alice", "right horse")
        NasSignInRequests(accounts)
        AuthRepository.saveData(app, emptyList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        installBrowser()
    }

    @After
    fun tearDown() {
        // The repositories' lists outlive the test: their pending updates are delivered first.
        ShadowLooper.idleMainLooper()
        servers.forEach { it.close() }
    }

    private fun freePort() = ServerSocket(0).use { it.localPort }

    /** Opens the screen of [type] that the last screen started for a result. */
    private fun <T : Activity> open(type: Class<T>): T {
        val from = screens.last().first
        var started = shadowOf(from).nextStartedActivityForResult
        while (started.intent.component?.className != type.name) started = shadowOf(from).nextStartedActivityForResult
        return Robolectric.buildActivity(type, started.intent).setup().get().also { screens += it to started.intent }
    }

    /** Main menu add, then the capture screen's sign-in option: the account type screen. */
    private fun openAccountType(): AccountTypeActivity {
        screens += startMain() to null
        shadowOf(screens[0].first).clickMenuItem(R.id.add)
        open(CodeCaptureActivity::class.java).findViewById<View>(R.id.add_sign_in)!!.performClick()
        return open(AccountTypeActivity::class.java)
    }

    /** The sign-in form from the account type screen's NAS option, filled with [address] and alice. */
    private fun openLoginForm(address: String): AppLoginActivity {
        openAccountType().findViewById<View>(R.id.type_dsm)!!.findViewById<View>(R.id.item)!!.performClick()
        return open(AppLoginActivity::class.java).apply {
            findViewById<EditText>(R.id.login_address)!!.setText(address)
            findViewById<EditText>(R.id.login_account)!!.setText("alice")
        }
    }

    /** Once the last screen finished, the results go back up the way the system returns them; the main screen's message. */
    private fun returnResults(): String {
        waitFor { screens.last().first.isFinishing }
        for (i in screens.lastIndex downTo 1) shadowOf(screens[i - 1].first).receiveResult(screens[i].second, shadowOf(screens[i].first).resultCode, null)
        return snackbar(screens[0].first)
    }

    private fun snackbar(activity: Activity): String {
        waitFor { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.text.toString()
    }

    /**
     * The browser's part of the sign-in [from] opened: the page signs [user] in on [server] and
     * redirects with the code (and the account, as the vendor-account site does); the redirect
     * reaches the app through its intent filter, and AppAuth's screen hands it back to [from].
     */
    private fun signInInBrowser(from: Activity, server: NasAccounts, user: String, withAccount: Boolean = false) {
        var started: ShadowActivity.IntentForResult? = null
        waitFor {
            // Skips AppAuth's own intents that handed back earlier sign-ins' answers.
            started = generateSequence { shadowOf(from).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == AuthorizationManagementActivity::class.java.name && it.intent.extras != null }
            started != null
        }
        val auth = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, started!!.intent).setup()
        var page = shadowOf(app).nextStartedActivity
        while (page.action != Intent.ACTION_VIEW) page = shadowOf(app).nextStartedActivity
        val request = page.data!!
        // The page is on the server's own address (a QuickConnect id's resolved one).
        assertEquals(server.nas.hostName, request.host)
        val redirect = Uri.parse(request.getQueryParameter("redirect_uri")).buildUpon()
            .appendQueryParameter("code", server.issueCode(user, request.getQueryParameter("code_challenge")!!))
            .appendQueryParameter("rs", server.rs)
            .appendQueryParameter("state", request.getQueryParameter("state"))
        if (withAccount) redirect.appendQueryParameter("account", user)
        val view = Intent(Intent.ACTION_VIEW, redirect.build()).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(RedirectUriReceiverActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, view).create().get()
        auth.pause().newIntent(shadowOf(receiver).nextStartedActivity).resume()
        shadowOf(from).receiveResult(started!!.intent, shadowOf(auth.get()).resultCode, shadowOf(auth.get()).resultIntent)
    }

    /** The rows of the accounts tab. */
    private fun rows(activity: MainActivity): List<View> {
        val tab = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        return layout(tab.requireView().findViewById(R.id.recycler_view)!!)
    }

    private fun layout(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** alice's account on the NAS, stored by the NAS's host name, its session expired. */
    private fun storeExpiredAccount() = AuthRepository.saveData(app, listOf(AuthModel(
        url = "https://$address/", address = address, account = "alice", hostname = "nas", authenticatorId = "auth-old",
        publicKey = "pk", secretKey = "sk", hwId = "hw-nas", status = AuthModel.Status.NO_PERMISSION
    )))

    @Test
    fun a2AddAccountBySigningInOnTheAccountSiteInTheBrowser() {
        // The account site stand-in, on the first port the app tries for its address.
        val site = NasServer(5001, "account.vendor.example").start().also { servers += it }
        val siteAccounts = NasAccounts(site, "account")
        CertificateStorageManager.trust(CertificateItem("account.vendor.example", site.certificate.certificate))
        val type = openAccountType()
        type.findViewById<View>(R.id.type_synology_account)!!.findViewById<View>(R.id.item)!!.performClick()
        signInInBrowser(type, siteAccounts, "bob@example.com", withAccount = true)
        assertEquals(app.getString(R.string.auth_msg_added), returnResults())

        val stored = AuthRepository.dataOrEmpty.single()
        assertEquals("bob@example.com", stored.account)
        assertEquals(AuthService.SA, stored.service)
        assertEquals(siteAccounts.rs, stored.noise!!.rs)
        assertEquals("bob@example.com", siteAccounts.authenticators.getValue(stored.authenticatorId).account)
    }

    @Test
    fun a5SessionTheNasEndedIsResumedAndOnceItCannotBeTheAccountTappedInTheListSignsInAgain() {
        CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
        // The account field left empty: the account is the one the browser signed in to.
        openLoginForm(address).apply { findViewById<EditText>(R.id.login_account)!!.setText(""); findViewById<View>(R.id.login_web_button)!!.performClick() }
        signInInBrowser(screens.last().first, accounts, "alice")
        assertEquals(app.getString(R.string.auth_msg_added), returnResults())
        assertEquals("alice", AuthRepository.dataOrEmpty.single().account)
        val main = screens[0].first as MainActivity
        // The NAS ends its sessions: the next poll's 119 makes the app resume alice's (Noise KK).
        accounts.endSessions()
        shadowOf(main).clickMenuItem(R.id.refresh)
        waitFor { accounts.resumeCount == 1 && accounts.sessions.isNotEmpty() }
        // The resume's session cookie takes the place of the one kept at sign-in: a request carries one id.
        val url = "https://$address/".toHttpUrl()
        fun ids() = AppConnectionManager(app, url, "alice", address).cookieJar.loadForRequest(url).filter { it.name == "id" }.map { it.value }
        waitFor { accounts.sessions.keys.single() in ids() }
        assertEquals(1, ids().size)
        // Now it forgets the device too: the 119 stays, the account is marked, and a tap on its row signs in again.
        accounts.endSessions(forgetDevices = true)
        shadowOf(main).clickMenuItem(R.id.refresh)
        waitFor { AuthRepository.dataOrEmpty.single().status == AuthModel.Status.NO_PERMISSION }
        val again = startMain()
        waitFor { rows(again).isNotEmpty() }
        rows(again).single().performClick()
        signInInBrowser(again, accounts, "alice")
        assertEquals(app.getString(R.string.auth_msg_updated), snackbar(again))

        val stored = AuthRepository.dataOrEmpty.single()
        assertEquals(AuthModel.Status.NORMAL, stored.status)
        assertEquals(accounts.rs, stored.noise!!.rs)
        assertEquals("alice", accounts.authenticators.getValue(stored.authenticatorId).account)
    }

    @Test
    fun a10UntrustedCertificateIsPromptedAndTrustingItLetsTheSignInGoOn() {
        val login = openLoginForm(address)
        login.findViewById<View>(R.id.login_web_button)!!.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        signInInBrowser(login, accounts, "alice")
        assertEquals(app.getString(R.string.auth_msg_added), returnResults())

        assertTrue(CertificateStorageManager.isTrusted(address, nas.certificate.certificate))
        assertEquals("alice", AuthRepository.dataOrEmpty.single().account)

        // The NAS renews its certificate: signing in there again prompts once more, and the prompt
        // offers the certificate manager, which lists the one trusted before; removing it there forgets it.
        nas.close()
        servers += NasServer(nas.port).start()
        screens.clear()
        val again = openLoginForm(address)
        again.findViewById<View>(R.id.login_web_button)!!.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // The manager screen is recreated (as on a rotation) with its list restored into it.
        val manager = Robolectric.buildActivity(CertificationManagerActivity::class.java, shadowOf(again).nextStartedActivity).setup().recreate().get()
        val trusted = manager.findViewById<RecyclerView>(R.id.trusted_certificates)!!
        assertEquals(listOf(address), CertificateStorageManager.getTrustedCertificateItems().map { it.address })
        layout(trusted).single().performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(CertificateStorageManager.getTrustedCertificateItems().isEmpty())
        assertEquals(View.VISIBLE, manager.findViewById<View>(R.id.empty_view)!!.visibility)
    }

    @Test
    fun a9QuickConnectIdResolvedThroughTheRelayAndCookiesFollowAMove() {
        val directory = RelayDirectoryServer(freePort()).start().also { servers += it }
        val moved = NasServer(freePort(), "nas2.example.test", "mynas").start().also { servers += it }
        RelayUtil.getAllRelayRecords().keys.forEach { RelayUtil.clearRelayRecord(it) }
        RelayManager.instance.directoryUrl = "http://relay.example.test:${directory.port}/".toHttpUrl()
        directory.register("mynas", Candidate("direct", "nas.example.test", nas.port))
        CertificateStorageManager.trust(CertificateItem("mynas", nas.certificate.certificate))
        // Signing in by the id takes the place of the same account stored by host name (same device
        // id), though no browser handshake gave the new one a Noise key.
        storeExpiredAccount()
        // Offline at the start: the relay is checked again when the network comes up.
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setDefaultNetworkActive(false)

        val secret = "12345678901234567890".toByteArray()
        accounts.addUser("alice", "right horse", secret)
        val login = openLoginForm("mynas")
        login.findViewById<EditText>(R.id.login_password)!!.setText("right horse")
        val button = login.findViewById<View>(R.id.login_button)!!
        button.performClick()
        // The OTP step: a wrong code is refused (404), the right one goes through.
        val otp = login.findViewById<EditText>(R.id.login_otp_code)!!
        waitFor { otp.isShown }
        otp.setText("%06d".format((NasAccounts.totp(secret).toInt() + 1) % 1_000_000))
        button.performClick()
        fun message() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        waitFor { message() != null }
        assertEquals(app.getString(R.string.error__login__otp_incorrect), message())
        ShadowDialog.getLatestDialog()!!.dismiss()
        otp.setText(NasAccounts.totp(secret))
        button.performClick()
        assertEquals(app.getString(R.string.auth_msg_updated), returnResults())
        val stored = AuthRepository.dataOrEmpty.single()
        assertEquals("mynas", stored.address)
        val key = RelayRecordKey.getInstance("mynas", true)
        assertEquals("nas.example.test", RelayUtil.getRelayRecord(key)!!.realURL!!.host)
        // The account's session cookie, as the NAS set it at the address the id resolved to.
        val oldUrl = "https://nas.example.test:${nas.port}/".toHttpUrl()
        fun cookies() = AppConnectionManager(app, stored.url.toHttpUrl(), stored.account, stored.address).cookieJar

        // The network comes up; the app's relay broadcast schedules ConnectivityService.
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // JobIntentService keeps its scheduler per process; this test's application starts afresh.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()
        assertNull(scheduler.getPendingJob(ConnectivityService.JOB_ID))
        shadowOf(network).setDefaultNetworkActive(true)
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        waitFor { scheduler.getPendingJob(ConnectivityService.JOB_ID) != null }
        assertEquals(ConnectivityService::class.java.name, scheduler.getPendingJob(ConnectivityService.JOB_ID)!!.service.className)
        // The account's own session: its detail screen, opened from its row, reads its sign-in method on the NAS.
        val main = startMain()
        waitFor { rows(main).isNotEmpty() }
        rows(main).single().performClick()
        Robolectric.buildActivity(AuthDetailActivity::class.java, generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == AuthDetailActivity::class.java.name }).setup()
        waitFor { AuthRepository.dataOrEmpty.single().isMfaEnable == true }
        // A browser sign-in by the id opens the page at the address it resolves to (signInInBrowser checks).
        screens.clear()
        openLoginForm("mynas").findViewById<View>(R.id.login_web_button)!!.performClick()
        signInInBrowser(screens.last().first, accounts, "alice")
        assertEquals(app.getString(R.string.auth_msg_updated), returnResults())
        val sid = cookies().loadForRequest(oldUrl).single { it.name == "id" }.value

        // The NAS moves.
        directory.register("mynas", Candidate("direct", "nas2.example.test", moved.port))
        // The system runs the job: the service handles its work.
        val service = Robolectric.setupService(ConnectivityService::class.java)
        RelayService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent("com.zalvono.sylib.syhttp3.UPDATE_RELAY"))

        assertEquals("nas2.example.test", RelayUtil.getRelayRecord(key)!!.realURL!!.host)
        assertEquals(listOf(sid), cookies().loadForRequest("https://nas2.example.test:${moved.port}/".toHttpUrl()).filter { it.name == "id" }.map { it.value })
        assertTrue(cookies().loadForRequest(oldUrl).isEmpty())
    }
}

/** A browser installed on the device: AppAuth opens its sign-in pages in one. */
internal fun installBrowser() {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(android.content.pm.PackageInfo().apply {
        packageName = "org.example.browser"
        versionName = "1.0"
        @Suppress("DEPRECATION")
        signatures = arrayOf(android.content.pm.Signature("0102"))
        applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "org.example.browser" }
    })
    val browse = Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null))
    pm.addResolveInfoForIntent(browse, android.content.pm.ResolveInfo().apply {
        activityInfo = android.content.pm.ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" }
        filter = android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        }
    })
}
