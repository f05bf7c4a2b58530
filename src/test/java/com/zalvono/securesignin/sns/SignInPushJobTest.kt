package com.zalvono.securesignin.sns

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.useAppContext
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.authverdict.TransparentActivity
import com.zalvono.securesignin.authverdict.VerdictActionReceiver
import com.zalvono.securesignin.authverdict.VerdictIntentService
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.stubs.sns.SnsServer
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.passcode.utils.PassCodeSettings
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.io.File
import java.net.ServerSocket
import java.security.KeyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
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
import org.robolectric.annotation.Config

/**
 * Jobs R3-R6: pairing with the push stand-in, a pushed request posting the notification, its
 * Approve action sending the verdict through VerdictActionReceiver and VerdictIntentService, its tap
 * opening TransparentActivity with the request; unpairing a removed account, a failed unpair kept
 * and retried. Also the rule behind the notification's Approve action with and without a passcode.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInPushJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val sns = SnsServer().start()
    private val requests = NasSignInRequests(nas, sns)
    private val keys = SodiumHelper.generateKeyPair()
    private lateinit var model: AuthModel

    @Before
    fun setUp() {
        useAppContext(context)
        trustPushServer()
        CertificateStorageManager.init(context)
        CertificateStorageManager.trust(CertificateItem("nas.example.test", nas.certificate.certificate))
        model = AuthModel(
            url = "https://nas.example.test:${nas.port}/", address = "nas.example.test", account = "admin",
            hostname = "nas", authenticatorId = "auth-1", publicKey = keys.publicKey, secretKey = keys.secretKey,
            hwId = "hw-1", noise = NoiseData("pk", "sk", "rs"), status = AuthModel.Status.NORMAL
        )
        requests.addAuthenticator(model.authenticatorId, keys.publicKey)
        AuthRepository.saveData(context, listOf(model))
        PushCallbackHelper.init(PushCallBack(SNSPreference(context), SNSMessageReceiver(context)))
        PushUtil.startPushService(context)
    }

    @After
    fun tearDown() {
        nas.close()
        sns.close()
    }

    @Test
    fun pairedDeviceGetsPushedRequestAndApprovesFromTheNotification() {
        onWorker { SNSManager.checkSNSPair(context) }
        val pairing = sns.pairings.single()
        assertEquals("SecureSignIn", pairing.eventCategory)
        assertEquals(requests.registerToken, model.registrationToken)
        assertEquals(pairing.targetId.toString(), requests.updates.single()["target_id"])

        val made = requests.startSignIn(model.authenticatorId)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val approve = shadowOf(notifications.allNotifications.single { it.actions?.size == 2 }.actions[1].actionIntent).savedIntent
        assertEquals(VerdictActionReceiver::class.java.name, approve.component?.className)

        VerdictActionReceiver().onReceive(context, approve)
        val work = Intent(approve).setClass(context, VerdictIntentService::class.java)
        val service = Robolectric.buildService(VerdictIntentService::class.java).create().get()
        VerdictIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, work)
        waitFor { requests.verdicts.isNotEmpty() }
        assertEquals(made.requestId, requests.verdicts.single().requestId)
        assertTrue(requests.verdicts.single().approved)

        // The tap opens the request screen with the request; the screen's dialog itself needs the
        // app's binding mapper, which is not built yet.
        val next = requests.startSignIn(model.authenticatorId)
        val tap = shadowOf(notifications.allNotifications.last { it.actions?.size == 2 }.contentIntent).savedIntent
        assertEquals(TransparentActivity::class.java.name, tap.component?.className)
        assertEquals(TransparentActivity.ACTION_SHOW_REQUEST, tap.action)
        assertEquals(model.authenticatorId, tap.getStringExtra("authenticator_id"))
        assertEquals(next.requestId, tap.getParcelableExtra("sign_in_request_vo", SignInVerdictWebApi.SignInRequestVo::class.java)?.requestId)
    }

    @Test
    fun removedAccountUnpairsAndFailedUnpairIsRetried() {
        onWorker { SNSManager.checkSNSPair(context) }
        val token = model.registrationToken!!
        AuthRepository.saveData(context, emptyList())
        sns.close()
        val manager = SNSManager(context)
        assertFalse(onWorker { manager.unPair(token, false) })
        manager.addToUnPairLaterList(model.hwId, token)
        sns.start()
        onWorker { manager.retryUnPair() }
        assertTrue(sns.pairings.isEmpty())
        assertEquals("android_unpair", sns.requests.last()["action"])
    }

    @Test
    fun approveActionNeedsTheRequestScreenOnlyWithPasscodeOrNumbers() {
        val plain = Gson().fromJson(requests.requestJson(requests.startSignIn("auth-1")), SignInVerdictWebApi.SignInRequestVo::class.java)
        val withNumbers = Gson().fromJson(requests.requestJson(requests.startSignIn("auth-1", true)), SignInVerdictWebApi.SignInRequestVo::class.java)
        fun approveTarget(vo: SignInVerdictWebApi.SignInRequestVo) =
            shadowOf(SignInRequestNotification.createActions(context, 1, "auth-1", vo)[1].actionIntent).savedIntent.component?.className

        assertEquals(VerdictActionReceiver::class.java.name, approveTarget(plain))
        assertEquals(TransparentActivity::class.java.name, approveTarget(withNumbers))
        PassCodeSettings.init(context)
        PassCodeSettings.setPassCode("1234")
        context.getSharedPreferences(PassCodeSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(PassCodeSettings.KEY_ENABLE, true).commit()
        assertEquals(TransparentActivity::class.java.name, approveTarget(plain))
    }

    /** Runs off the main thread, which stays free for the code's own main-thread steps. */
    private fun <T> onWorker(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        waitFor { result.isCompleted }
        return result.getCompleted()
    }

    /** The push client trusts only the platform's store: the stand-in's certificate goes there. */
    private fun trustPushServer() {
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
}
