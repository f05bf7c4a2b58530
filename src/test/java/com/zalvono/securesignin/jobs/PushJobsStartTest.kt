package com.zalvono.securesignin.jobs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.zalvono.securesignin.App
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.authverdict.TransparentActivity
import com.zalvono.securesignin.authverdict.VerdictIntentService
import com.zalvono.securesignin.sns.SNSPreference
import com.zalvono.securesignin.sns.SNSUnPairLaterList
import com.zalvono.securesignin.ui.auth.RequestDialog
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.stubs.sns.SnsServer
import com.zalvono.sylibx.cmdbus.CmdBus
import com.zalvono.sylibx.login.amfa.AmfaHelper
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.io.File
import java.net.ServerSocket
import java.security.KeyStore
import kotlin.concurrent.thread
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
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.push.PushProvider

/** The push client trusts only the platform's store: the push stand-in's certificate goes there. */
internal fun trustPushServer(sns: SnsServer) {
    val store = KeyStore.getInstance("PKCS12").apply {
        load(null, null)
        setCertificateEntry("sns", sns.certificate.certificate)
    }
    val file = File.createTempFile("sns-trust", ".p12").apply { deleteOnExit() }
    file.outputStream().use { store.store(it, "changeit".toCharArray()) }
    System.setProperty("javax.net.ssl.trustStore", file.path)
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
}

/**
 * The start of a new process as on a device: the manifest's startup provider (which Robolectric does
 * not create), App.onCreate with a device's Build.FINGERPRINT (under Robolectric's own it skips the
 * push service and the retry of failed unpairs), then MainActivity.
 */
internal fun startOnDevice(): MainActivity {
    val app = RuntimeEnvironment.getApplication() as App
    App.isSNSPairChecked = false
    AppInfoPreference.isDeviceUpdateChecked = false
    ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
    val startup = app.packageManager.getProviderInfo(ComponentName(app, InitializationProvider::class.java), 0)
    Robolectric.setupContentProvider(InitializationProvider::class.java, startup.authority)
    val fingerprint = Build.FINGERPRINT
    ReflectionHelpers.setStaticField(Build::class.java, "FINGERPRINT", "google/device/device:15/AP3A/1:user/release-keys")
    try {
        app.onCreate()
    } finally {
        ReflectionHelpers.setStaticField(Build::class.java, "FINGERPRINT", fingerprint)
    }
    return startMain()
}

/**
 * The NAS stand-in's user admin, past the first launch, added from the app's start with an account
 * QR code (job A3); returns the account as the app stored it.
 */
internal fun storeAccount(nas: NasServer, requests: NasSignInRequests): AuthModel {
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putInt("tos_version", 2).commit()
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_time_launch", false).commit()
    CertificateStorageManager.init(app)
    CertificateStorageManager.trust(CertificateItem("nas.example.test:${nas.port}", nas.certificate.certificate))
    requests.accounts.addUser("admin", "admin's password")
    AuthRepository.saveData(app, emptyList())
    return addAccountByQrCode(startMain(), requests.accounts, "nas.example.test:${nas.port}", "admin")
}

/**
 * Jobs R3-R6, R9 and R10 from the app's start with the NAS and push stand-ins running: pairing at
 * start, on a renewed token, and a removed account's unpair retried at the next start; a pushed
 * request's notification, its Approve and Deny buttons, its tap; the device info sent after it
 * changed; the mobile id other apps of the maker read.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsStartTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val sns = SnsServer().start()
    private val requests = NasSignInRequests(NasAccounts(nas), sns)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        trustPushServer(sns)
    }

    @After
    fun tearDown() {
        nas.close()
        sns.close()
        AppInfoPreference.isDeviceUpdateChecked = false
    }

    /** The authenticator the app registered for the account it added. */
    private val authenticatorId get() = AuthRepository.dataOrEmpty.single().authenticatorId

    private fun startPaired(): MainActivity {
        storeAccount(nas, requests)
        return startOnDevice().also { waitFor { AuthRepository.dataOrEmpty.single().registrationToken != null } }
    }

    private fun requestNotification(): Notification = notifications.last { it.channelId == "sign_in_request" && !it.isGroupSummary }

    /**
     * The system running the job the notification's button had the receiver enqueue: Robolectric
     * keeps the job but not its work, which carries the button's extras.
     */
    private fun runVerdictJob(button: Notification.Action) {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        waitFor { scheduler.allPendingJobs.any { it.service.className == VerdictIntentService::class.java.name } }
        val job = scheduler.allPendingJobs.first { it.service.className == VerdictIntentService::class.java.name }
        val work = Intent(shadowOf(button.actionIntent).savedIntent).setClass(app, VerdictIntentService::class.java)
        val service = Robolectric.buildService(VerdictIntentService::class.java, work).create().get()
        // The system runs the work on a worker thread, and it waits there for the verdict to be sent.
        val worker = thread {
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, work)
        }
        waitFor { !worker.isAlive }
        scheduler.cancel(job.id)
    }

    private fun promptIn(activity: Activity): RequestDialog? = ShadowDialog.getShownDialogs().filterIsInstance<RequestDialog>()
        .lastOrNull { dialog -> generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }

    @Test
    fun r6PairsAtStartAndOnARenewedTokenAndAFailedUnpairIsRetriedAtTheNextStart() {
        val main = startPaired()
        val pairing = sns.pairings.single()
        assertEquals(SNSPreference(app).getuiTokenId, pairing.registrationId)
        assertEquals(requests.registerToken, AuthRepository.dataOrEmpty.single().registrationToken)
        assertEquals(pairing.targetId.toString(), requests.updates.single { it.containsKey("target_id") }["target_id"])

        val renewed = PushProvider.renewToken(app.packageName, "GETUI")
        waitFor { sns.pairings.singleOrNull()?.registrationId == renewed && AuthRepository.dataOrEmpty.single().registrationToken != null }
        assertEquals(renewed, SNSPreference(app).getuiTokenId)

        // Removed from the list while the push server is down: kept, and unpaired at the next start.
        sns.close()
        val hwId = AuthRepository.dataOrEmpty.single().hwId!!
        waitFor { main.findViewById<View>(R.id.btn_delete) != null }
        shadowOf(main).clickMenuItem(R.id.edit)
        waitFor { main.findViewById<View>(R.id.btn_delete)?.isShown == true }
        main.findViewById<View>(R.id.btn_delete)!!.performClick()
        ShadowDialog.getLatestDialog()!!.findViewById<View>(android.R.id.button1)!!.performClick()
        waitFor { SNSUnPairLaterList(app).contains(hwId) }
        sns.start()
        startOnDevice()
        waitFor { sns.pairings.isEmpty() }
        assertEquals("android_unpair", sns.requests.last()["action"])
        waitFor { !SNSUnPairLaterList(app).contains(hwId) }
    }

    @Test
    fun r3PushedRequestShowsANotification() {
        startPaired()
        requests.startSignIn(authenticatorId)
        val notification = requestNotification()
        val text = app.getString(R.string.notification_request_for_account).replace("_ACCOUNT_", "admin").replace("_HOSTNAME_", "nas")
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf(app.getString(R.string.auth_request_deny), app.getString(R.string.auth_request_approve)), notification.actions.map { it.title.toString() })
    }

    @Test
    fun r4ApproveAndDenyFromTheNotificationsButtons() {
        startPaired()
        val approved = requests.startSignIn(authenticatorId)
        val approve = requestNotification().actions[1]
        approve.actionIntent.send()
        runVerdictJob(approve)
        waitFor { requests.verdicts.size == 1 }
        assertEquals(approved.requestId, requests.verdicts.single().requestId)
        assertTrue(requests.verdicts.single().approved)

        val denied = requests.startSignIn(authenticatorId)
        val deny = requestNotification().actions[0]
        deny.actionIntent.send()
        runVerdictJob(deny)
        waitFor { requests.verdicts.size == 2 }
        assertEquals(denied.requestId, requests.verdicts.last().requestId)
        assertFalse(requests.verdicts.last().approved)
    }

    @Test
    fun r5NotificationTapOpensTheRequestScreenWithItsPrompt() {
        val admin = storeAccount(nas, requests)
        requests.accounts.addUser("bob", "bob's password")
        val bob = addAccountByQrCode(startMain(), requests.accounts, "nas.example.test:${nas.port}", "bob")
        startOnDevice()
        waitFor { AuthRepository.dataOrEmpty.all { it.registrationToken != null } }
        val made = requests.startSignIn(admin.authenticatorId, withNumbers = true)
        val older = requestNotification()
        requests.startSignIn(bob.authenticatorId, withNumbers = true)
        waitFor { requestNotification() !== older }
        // The older notification, tapped after another account's came, opens its own request.
        older.contentIntent.send()
        val tap = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TransparentActivity::class.java.name, tap.component?.className)
        val screen = Robolectric.buildActivity(TransparentActivity::class.java, tap).setup().get()
        waitFor { promptIn(screen)?.isShowing == true }
        val numbers = listOf(R.id.verify_number_1, R.id.verify_number_2, R.id.verify_number_3).map { promptIn(screen)!!.findViewById<TextView>(it)!! }
        assertEquals(made.verifyNumbers, numbers.map { it.text.toString().toInt() })
        numbers.first { it.text.toString().toInt() == made.rightNumber }.performClick()
        waitFor { requests.verdicts.isNotEmpty() && screen.isFinishing }
        assertEquals(made.rightNumber, requests.verdicts.single().verifyNumber)
    }

    @Test
    fun r9ChangedDeviceNameIsSentAtTheNextStart() {
        storeAccount(nas, requests)
        AppInfoPreference(app).apply { update(); allUpdated() }
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, "Alice's phone")
        startOnDevice()
        waitFor { requests.updates.any { it.containsKey("name") } && AuthRepository.dataOrEmpty.single().registrationToken != null }
        val update = requests.updates.single { it.containsKey("name") }
        assertEquals("Alice's phone", update["name"])
        assertEquals(AppInfoPreference.getCurrentAppVersion(app), update["app_version"])
        assertEquals(AppInfoPreference.currentOSVersion, update["os_version"])
        assertEquals(AmfaHelper.getMobileId(app)!!, update["mobile_id"])
    }

    @Test
    fun r10AnotherAppOfTheMakerReadsTheAppsMobileId() {
        startOnDevice()
        waitFor { AmfaHelper.getMobileId(app) != null }
        val pm = shadowOf(app.packageManager)
        val signature = Signature("0a0b0c0d")
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signature)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.zalvono.friend"
            signatures = arrayOf(signature)
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.zalvono.friend"; uid = 10101 }
        })
        pm.setPackagesForUid(10101, "com.zalvono.friend")

        val provider = app.packageManager.queryIntentContentProviders(Intent(CmdBus.PROVIDER_INTENT_FILTER_ACTION), PackageManager.GET_META_DATA)
            .single { it.providerInfo.packageName == app.packageName }.providerInfo
        ShadowBinder.setCallingUid(10101)
        val answer = app.contentResolver.call(Uri.parse("content://${provider.authority}"), "com.zalvono.sylibx.login.QUERY", null, null)
        assertEquals(AmfaHelper.getMobileId(app), answer?.getString("com.zalvono.sylibx.login.MOBILE_ID"))
    }
}
