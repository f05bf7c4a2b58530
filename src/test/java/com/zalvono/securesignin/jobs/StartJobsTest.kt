package com.zalvono.securesignin.jobs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Build
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.zalvono.securesignin.App
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.sylibx.syhttp3.cookieStore.CipherPersistentCookieStore
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor
import com.zalvono.sylibx.webapi.util.CookieUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.ui.auth.AuthDetailActivity
import com.zalvono.securesignin.ui.screenlock.ScreenLockRequiredActivity
import com.zalvono.securesignin.ui.tutorial.AllEmptyActivity
import com.zalvono.securesignin.ui.tutorial.TutorialActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.net.HttpCookie
import java.net.ServerSocket
import java.net.URI
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/**
 * Jobs from the program's start (App, then MainActivity, the NAS stand-in running and the request
 * service bound): S2 the first launch, A6 the accounts list, A7 the account detail, T5 the migrations
 * that run at start on a device (Build.FINGERPRINT not Robolectric's).
 */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val requests = NasSignInRequests(NasAccounts(nas))
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun freshInstall() {
        // The repositories keep their lists in memory across tests of the same run.
        AuthRepository.saveData(app, emptyList())
        OtpRepository.saveData(app, emptyList())
    }

    @After
    fun tearDown() {
        nas.close()
        // Checked once a process: the services of later tests check the app info again.
        AppInfoPreference.isDeviceUpdateChecked = false
    }

    private fun start(): ActivityController<MainActivity> {
        prefs.edit().putString("backup_status", "TURNED_OFF").commit()
        val service = Robolectric.setupService(SignInRequestService::class.java)
        shadowOf(app as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(app, SignInRequestService::class.java), service.onBind(Intent())
        )
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /** What an earlier start leaves: the terms agreed and the tutorial seen. */
    private fun pastFirstLaunch() {
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putInt("tos_version", 2).commit()
        prefs.edit().putBoolean("first_time_launch", false).commit()
    }

    /** Accounts stored the way the app stores them; "alice" is registered on the NAS stand-in. */
    private fun storeAccounts(): List<AuthModel> {
        CertificateStorageManager.init(app)
        CertificateStorageManager.trust(CertificateItem("nas.example.test", nas.certificate.certificate))
        val keys = SodiumHelper.generateKeyPair()
        fun account(name: String, id: String, url: String) = AuthModel(
            url = url, address = "nas.example.test", service = AuthService.DSM, account = name, hostname = "nas", authenticatorId = id,
            publicKey = keys.publicKey, secretKey = keys.secretKey, hwId = "hw-$id", noise = NoiseData("pk", "sk", "rs"),
            registrationToken = "paired"
        ).apply { status = AuthModel.Status.NORMAL }
        val closedPort = ServerSocket(0).use { it.localPort }
        val models = listOf(
            account("alice", "auth-1", "https://nas.example.test:${nas.port}/"),
            account("bob", "auth-2", "https://nas.example.test:$closedPort/")
        )
        requests.addAuthenticator("auth-1", "alice", keys.publicKey)
        AuthRepository.saveData(app, models)
        return models
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun rows(activity: MainActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The screen started last (Robolectric hands the latest first). */
    private fun lastStarted(activity: MainActivity): String? =
        shadowOf(activity).nextStartedActivityForResult?.intent?.component?.className

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun s2FirstLaunchAgreementThenTutorialThenAllEmptyAndScreenLockWithAccounts() {
        val main = start()
        val dialog = main.get().supportFragmentManager.findFragmentByTag("gdpr_dialog") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(null, shadowOf(main.get()).nextStartedActivity)

        dialog.requireView().findViewById<View>(com.zalvono.sylibx.gdprhelper.R.id.gdpr_agree)!!.performClick()
        idle()
        val tutorialIntent = shadowOf(main.get()).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, tutorialIntent.component!!.className)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, tutorialIntent).setup().get()
        tutorial.findViewById<View>(R.id.btn_skip)!!.performClick()
        assertTrue(tutorial.isFinishing)

        main.pause().resume()
        idle()
        assertEquals(AllEmptyActivity::class.java.name, lastStarted(main.get()))

        // Accounts stored on a device that has a lock screen feature but no lock set.
        storeAccounts()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN, true)
        val again = start()
        assertEquals(ScreenLockRequiredActivity::class.java.name, lastStarted(again.get()))
    }

    @Test
    fun a6AccountsListedWithStatusRefreshedAndSearched() {
        pastFirstLaunch()
        storeAccounts()
        val main = start()
        val activity = main.get()
        waitFor { rows(activity).size == 2 }
        fun offline(name: String) = rows(activity).first { it.text(R.id.account) == name }.findViewById<View>(R.id.icon_offline)!!.visibility == View.VISIBLE
        // The start's poll: alice's NAS answers, bob's does not.
        waitFor { offline("bob") }
        assertFalse(offline("alice"))

        // Refresh from the menu after alice's session ended on the NAS: her stored status says so,
        // and the list of the next start shows it.
        nas.addApi(NasSignInRequests.VERDICT, "entry.cgi", 1, 2, mapOf("get" to NasServer.Handler { throw NasServer.ApiError(105) }))
        shadowOf(activity).clickMenuItem(R.id.refresh)
        waitFor { AuthRepository.dataOrEmpty.first { it.account == "alice" }.status == AuthModel.Status.NO_PERMISSION }
        main.pause().stop().destroy()
        val next = start().get()
        val expired = app.getString(R.string.auth_status_session_expired)
        waitFor { rows(next).any { it.text(R.id.account) == "alice" && it.text(R.id.error) == expired } }

        // Search from the menu narrows the list.
        val search = shadowOf(next).optionsMenu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("ali", false)
        waitFor { rows(next).size == 1 }
        assertEquals("alice", rows(next).single().text(R.id.account))
    }

    @Test
    fun a7AccountDetailOpenedFromTheListWithItsRows() {
        pastFirstLaunch()
        CertificateStorageManager.init(app)
        CertificateStorageManager.trust(CertificateItem("nas.example.test:${nas.port}", nas.certificate.certificate))
        // alice, whose NAS asks her for an OTP code after the password, added by the app from her account QR code.
        requests.accounts.addUser("alice", "alice's password", "12345678901234567890".toByteArray())
        val activity = start().get()
        val alice = addAccountByQrCode(activity, requests.accounts, "nas.example.test:${nas.port}", "alice")
        waitFor { rows(activity).size == 1 }
        rows(activity).single().performClick()
        val intent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == AuthDetailActivity::class.java.name }
        assertEquals(alice.authenticatorId, intent.getStringExtra(AuthDetailActivity.KEY_AUTHENTICATOR_ID))

        val detail = Robolectric.buildActivity(AuthDetailActivity::class.java, intent).setup().get()
        idle()
        listOf(R.id.account, R.id.login_log, R.id.password).forEach {
            // The rows the NAS supports show once the detail's query answers.
            waitFor { detail.findViewById<View>(it)!!.visibility == View.VISIBLE }
        }
        assertTrue(texts(detail.findViewById(R.id.account)!!).contains("alice"))
        // The sign-in method row, from the NAS's answer for alice's session.
        waitFor { texts(detail.findViewById(R.id.mfa_enable_status)!!).contains(app.getString(R.string.auth_detail_2fa_status)) }
        assertFalse(detail.isFinishing)
    }

    @Test
    fun t5MigrationsRunAtStartOnADevice() {
        val alice = storeAccounts().first()
        val url = alice.url.toHttpUrl()
        val cookieName = CookieUtil.getCookieName(url, alice.account, app)
        CipherPersistentCookieStore(app, cookieName).run {
            add(URI(alice.url), HttpCookie("did", "device-7").apply { domain = url.host; path = "/"; maxAge = 3600 })
            // The session's cookie, Secure.
            add(URI(alice.url), HttpCookie("id", "session-9").apply { domain = url.host; path = "/"; maxAge = 3600; secure = true })
        }
        OtpRepository.saveData(app, listOf(OtpData("a@example", "a@example", "", "JBSW Y3DP EHPK 3PXP")))
        prefs.edit().remove("backup_status").commit()

        val fingerprint = Build.FINGERPRINT
        ReflectionHelpers.setStaticField(Build::class.java, "FINGERPRINT", "google/device/device:15/AP3A/1:user/release-keys")
        try {
            (app as App).onCreate()
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "FINGERPRINT", fingerprint)
        }

        assertEquals("JBSWY3DPEHPK3PXP", OtpRepository.dataOrThrow.single().secret)
        assertTrue(CipherPersistentCookieStore(app, cookieName).cookies.isEmpty())
        val moved = PersistentCookieJar(SetCookieCache(), EncryptedSharedPrefsCookiePersistor(app, cookieName)).loadForRequest(url)
        assertEquals("device-7", moved.single { it.name == "did" }.value)
        assertTrue(moved.single { it.name == "id" }.run { value == "session-9" && secure })
        assertEquals("device-7", AuthRepository.dataOrThrow.first { it.account == "alice" }.noise!!.did)
        assertEquals("TURNED_OFF", prefs.getString("backup_status", null))
    }
}
