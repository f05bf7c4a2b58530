package com.zalvono.securesignin.jobs

import android.app.Activity
import android.widget.ImageButton
import android.widget.TextView
import androidx.preference.SwitchPreferenceCompat
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.passcode.R as PassCodeR
import com.zalvono.sylibx.passcode.ui.PassCodeActivity
import com.zalvono.sylibx.passcode.ui.PassCodePreferenceActivity
import com.zalvono.sylibx.passcode.utils.PassCodeSettings
import java.util.concurrent.TimeUnit
import android.content.ComponentName
import com.google.gson.Gson
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.authverdict.TransparentActivity
import com.zalvono.securesignin.authverdict.TransparentWithPassCodeActivity
import com.zalvono.securesignin.sns.SignInRequestNotification
import com.zalvono.securesignin.ui.auth.RequestDialog
import com.zalvono.stubs.nas.NasSignInRequests
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.view.WindowManager
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.ui.auth.AuthDetailActivity
import com.zalvono.securesignin.ui.loginlog.BaseLoginLogViewModel
import com.zalvono.securesignin.ui.loginlog.LoginLogActivity
import com.zalvono.securesignin.ui.loginlog.LoginLogDetailActivity
import com.zalvono.securesignin.ui.loginlog.LoginLogItem
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.stubs.nas.NasLoginLogs
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.otp.OtpFragment
import com.zalvono.securesignin.ui.settings.AnalyticsSettingsActivity
import com.zalvono.securesignin.ui.settings.SettingsActivity
import com.zalvono.stubs.nas.NasServer
import java.net.ServerSocket
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Follows the intent [from] sent last, checking it names [type]. */
internal fun <T : AppCompatActivity> follow(from: AppCompatActivity, type: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().also { ShadowLooper.idleMainLooper() }
}

internal fun preferences(activity: AppCompatActivity) =
    activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

/**
 * Jobs T1, T2, T3 and T4 from the app's start: the main menu's settings, the passcode lock, the analytics
 * settings row, and an account's login logs.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_status", "TURNED_OFF").commit()
        val service = Robolectric.setupService(SignInRequestService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SignInRequestService::class.java), service.onBind(Intent())
        )
    }

    @After
    fun tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // The start's once-a-process app-info check must not leak into later tests of the same run.
        AppInfoPreference.isDeviceUpdateChecked = false
        nas.close()
    }

    private fun startMain(): MainActivity {
        deliverLostPosts()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun openSettings(main: MainActivity): ActivityController<SettingsActivity> {
        shadowOf(main).clickMenuItem(R.id.settings)
        return follow(main, SettingsActivity::class.java)
    }

    private fun isSecure(activity: AppCompatActivity) = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    @Test
    fun settingsChangeThemeScreenCaptureAndOtpHidingAndShowVersion() {
        OtpRepository.addOtp(app, OtpData("", "a", "", "JBSWY3DPEHPK3PXP"))
        val main = startMain()
        assertTrue(isSecure(main))
        main.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.navigation_otp
        ShadowLooper.idleMainLooper()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val otp = host.childFragmentManager.primaryNavigationFragment as OtpFragment
        assertFalse(otp.viewModel.listItems.single().isOtpHide)
        val settings = preferences(openSettings(main).get())

        val capture = settings.findPreference<SwitchPreference>("allow_screen_capture")!!
        capture.performClick()
        assertFalse(isSecure(startMain()))
        capture.performClick()
        assertTrue(isSecure(startMain()))

        settings.findPreference<SwitchPreference>("is_otp_show_by_default")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(otp.viewModel.listItems.single().isOtpHide)

        assertEquals("1.3.0-177", settings.findPreference<Preference>("app_version")!!.summary)

        val theme = settings.findPreference<ListPreference>("app_theme")!!
        if (theme.callChangeListener("dark")) theme.value = "dark"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // What App.onCreate applies at the next start.
        assertEquals("dark", AppConfig.theme)
    }

    @Test
    fun analyticsSwitchUpdatesTheSettingsRow() {
        val settings = openSettings(startMain())
        val row = preferences(settings.get()).findPreference<Preference>("share_analytics")!!
        assertEquals(app.getString(R.string.str_off), row.summary)
        row.performClick()
        val analytics = follow(settings.get(), AnalyticsSettingsActivity::class.java).get()
        preferences(analytics).findPreference<SwitchPreference>("share_analytics")!!.performClick()
        analytics.finish()
        settings.pause().resume()
        assertEquals(app.getString(R.string.str_on), row.summary)
    }

    @Test
    fun accountLoginLogsListNewestFirstInPagesAndOpenDetail() {
        val requests = NasSignInRequests(NasAccounts(nas).apply { addUser("admin", "admin's password"); addUser("bob", "pw") })
        val logs = NasLoginLogs(requests.accounts)
        val login = nas.apis.getValue("SYNO.API.Auth").methods.getValue("login")
        // admin's sign-ins from browsers, every tenth after a wrong password, and bob's, which admin's logs leave out.
        repeat(30) { i ->
            if (i % 10 == 9) runCatching { login.handle(NasServer.ApiRequest("SYNO.API.Auth", "login", 6, mapOf("account" to "admin", "passwd" to "bad"))) }
            login.handle(NasServer.ApiRequest("SYNO.API.Auth", "login", 6, mapOf("account" to "admin", "passwd" to "admin's password")))
            login.handle(NasServer.ApiRequest("SYNO.API.Auth", "login", 6, mapOf("account" to "bob", "passwd" to "pw")))
        }
        storeAccount(nas, requests)
        val admins = logs.entries.filter { it.account == "admin" && it.signedIn }
        assertEquals(3, admins.count { it.abnormal })

        val main = startMain()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val accounts = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(accounts).getChildAt(0).performClick()
        val detail = follow(main, AuthDetailActivity::class.java).get()
        val row = detail.findViewById<View>(R.id.login_log)!!
        waitFor { row.visibility == View.VISIBLE }
        row.performClick()
        val list = follow(detail, LoginLogActivity::class.java).get()
        val model = ViewModelProvider(list)[BaseLoginLogViewModel::class.java]
        // The list drops scrolls while it loads: the first page is in and its load job has ended.
        waitFor { model.listItems.size == BaseLoginLogViewModel.PAGE_SIZE && model.viewModelScope.coroutineContext.job.children.none { it.isActive } }
        val recycler = laidOut(list.findViewById(R.id.recycler_view)!!)
        recycler.scrollBy(0, 100_000)
        waitFor { model.listItems.size == admins.size }
        val times = model.listItems.map { it.time }
        assertEquals(admins.map { it.time }.reversed(), times)
        assertEquals(admins.filter { it.abnormal }.map { it.time }, model.listItems.filter { it.isAbnormal }.map { it.time }.reversed())
        recycler.scrollToPosition(0)
        laidOut(recycler)
        val first = model.listItems.indexOfFirst { it.isAbnormal }
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<View>(R.id.warning_icon)!!.visibility)
        assertEquals(View.INVISIBLE, recycler.findViewHolderForAdapterPosition(model.listItems.indexOfFirst { !it.isAbnormal })!!.itemView.findViewById<View>(R.id.warning_icon)!!.visibility)

        recycler.findViewHolderForAdapterPosition(first)!!.itemView.performClick()
        val opened = follow(list, LoginLogDetailActivity::class.java).get()
        assertEquals(model.listItems[first].time, opened.intent.getParcelableExtra("login_log_item", LoginLogItem::class.java)!!.time)
    }

    @Test
    fun t2PasscodeSetInTheSettingsLocksTheAppWhenItComesBackAndGuardsApproving() {
        // App registers the observer only outside Robolectric; registered here as App does.
        PassCodeObserver.register(app, object : PassCodeObserver.AppCallback {
            override fun onForeground() {}
            override fun onBackground() {}
        }, object : PassCodeObserver.ActivityCallback {
            override fun onResumed(activity: Activity) {}
            override fun onPaused(activity: Activity) {}
        })
        deliverLostPosts()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() }
        val settings = openSettings(main.get())
        preferences(settings.get()).findPreference<Preference>("passcode")!!.performClick()
        val passcodeSettings = follow(settings.get(), PassCodePreferenceActivity::class.java)
        val switch = (passcodeSettings.get().supportFragmentManager.fragments.single() as PreferenceFragmentCompat)
            .findPreference<SwitchPreferenceCompat>(PassCodeSettings.KEY_ENABLE)!!
        switch.performClick()
        val setIntent = shadowOf(passcodeSettings.get()).nextStartedActivityForResult.intent
        val set = Robolectric.buildActivity(PassCodeActivity::class.java, setIntent).setup()
        type(set.get(), "2580")
        type(set.get(), "2580")
        assertTrue(set.get().isFinishing)
        set.pause().stop().destroy()
        shadowOf(passcodeSettings.get()).receiveResult(setIntent, Activity.RESULT_OK, null)
        assertTrue(switch.isChecked)
        // Back to the main screen, then the app goes to the background and comes back.
        passcodeSettings.pause().stop().destroy()
        settings.pause().stop().destroy()
        main.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS)
        main.restart().resume()
        val lockIntent = shadowOf(main.get()).nextStartedActivity
        assertEquals(PassCodeActivity::class.java.name, lockIntent.component!!.className)

        val lock = Robolectric.buildActivity(PassCodeActivity::class.java, lockIntent).setup().get()
        // The digits and the delete key stand out from the window's background.
        val background = lock.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)).run { getColor(0, 0).also { recycle() } }
        val padKeys = listOf(lock.findViewById<TextView>(PassCodeR.id.number5)!!.currentTextColor, lock.findViewById<ImageButton>(PassCodeR.id.delete)!!.imageTintList?.defaultColor)
        assertTrue("$padKeys on ${Integer.toHexString(background)}", padKeys.all { it != null && it != background })
        type(lock, "1111")
        assertFalse(lock.isFinishing)
        assertEquals(app.getString(PassCodeR.string.passcode_passcode_wrong),
            lock.findViewById<TextView>(PassCodeR.id.textView_description)!!.text.toString())
        type(lock, "259")
        lock.findViewById<View>(PassCodeR.id.delete)!!.performClick()
        type(lock, "80")
        assertTrue(lock.isFinishing)
        assertFalse(PassCodeObserver.getInstance().shouldShowPassCode)

        // With the passcode on, the notification's Approve of a request asks for it before the request.
        val requests = NasSignInRequests(NasAccounts(nas))
        val keys = SodiumHelper.generateKeyPair()
        CertificateStorageManager.init(app)
        CertificateStorageManager.trust(CertificateItem("nas.example.test", nas.certificate.certificate))
        requests.addAuthenticator("auth-1", "admin", keys.publicKey)
        AuthRepository.saveData(app, listOf(AuthModel(url = "https://nas.example.test:${nas.port}/", address = "nas.example.test",
            account = "admin", hostname = "nas", authenticatorId = "auth-1", publicKey = keys.publicKey, secretKey = keys.secretKey,
            hwId = "hw-1", status = AuthModel.Status.NORMAL)))
        val vo = Gson().fromJson(requests.requestJson(requests.startSignIn("auth-1")), SignInVerdictWebApi.SignInRequestVo::class.java)
        val approve = shadowOf(SignInRequestNotification.createActions(app, 1, "auth-1", vo)[1].actionIntent).savedIntent
        val asking = Robolectric.buildActivity(TransparentActivity::class.java, approve).setup().get()
        val started = listOf(shadowOf(asking).nextStartedActivity, shadowOf(asking).nextStartedActivity).associateBy { it.component!!.className }
        assertTrue(PassCodeActivity::class.java.name in started)
        val redirected = started.getValue(TransparentWithPassCodeActivity::class.java.name)
        val request = Robolectric.buildActivity(TransparentWithPassCodeActivity::class.java, redirected).setup().get()
        val relock = Robolectric.buildActivity(PassCodeActivity::class.java, shadowOf(request).nextStartedActivity).setup().get()
        type(relock, "2580")
        assertTrue(relock.isFinishing)
        waitFor { (ShadowDialog.getLatestDialog() as? RequestDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btn_approve)!!.performClick()
        waitFor { requests.verdicts.isNotEmpty() }
        assertTrue(requests.verdicts.single().approved)
    }

    private fun type(activity: Activity, code: String) = code.forEach {
        activity.findViewById<TextView>(PASSCODE_NUMBERS[it - '0'])!!.performClick()
    }

    private fun laidOut(view: RecyclerView): RecyclerView = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 1000)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    companion object {
        private val PASSCODE_NUMBERS = intArrayOf(PassCodeR.id.number0, PassCodeR.id.number1, PassCodeR.id.number2,
            PassCodeR.id.number3, PassCodeR.id.number4, PassCodeR.id.number5, PassCodeR.id.number6, PassCodeR.id.number7,
            PassCodeR.id.number8, PassCodeR.id.number9)
    }
}
