package com.zalvono.securesignin.auth

import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import com.zalvono.securesignin.App
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The rule mapping web API errors to account status. (R1, R2 run from the app's start in
 * jobs/SignInRequestStartTest, R9 in jobs/PushJobsStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInRequestJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val requests = NasSignInRequests(NasAccounts(nas))
    private val keys = SodiumHelper.generateKeyPair()
    private lateinit var model: AuthModel

    @Before
    fun setUp() {
        useAppContext(context)
        CertificateStorageManager.init(context)
        CertificateStorageManager.trust(CertificateItem("nas.example.test", nas.certificate.certificate))
        model = AuthModel(
            url = "https://nas.example.test:${nas.port}/", address = "nas.example.test", account = "admin",
            hostname = "nas", authenticatorId = "auth-1", publicKey = keys.publicKey, secretKey = keys.secretKey,
            hwId = "hw-1", noise = NoiseData("pk", "sk", "rs"), registrationToken = "paired"
        )
        requests.addAuthenticator(model.authenticatorId, model.account, keys.publicKey)
        AuthRepository.saveData(context, listOf(model))
    }

    @After
    fun tearDown() = nas.close()

    @Test
    fun webApiErrorsMapToAccountStatus() {
        val service = Robolectric.buildService(SignInRequestService::class.java).get()
        val expected = mapOf(
            105 to AuthModel.Status.NO_PERMISSION,
            119 to AuthModel.Status.NO_PERMISSION,
            400 to AuthModel.Status.NO_PERMISSION,
            12003 to AuthModel.Status.SA_PHONE_VALIDATION_REQUIRED,
            117 to AuthModel.Status.UNKNOWN
        )
        for ((code, status) in expected) {
            nas.addApi(NasSignInRequests.VERDICT, "entry.cgi", 1, 2, mapOf("get" to NasServer.Handler { throw NasServer.ApiError(code) }))
            model.noise = NoiseData("pk", "sk", "rs")
            runBlocking { service.getSignInRequest(model) }
            assertEquals("code $code", status, model.status)
        }
        // 400 (session invalid) also drops the session
        assertEquals(null, runBlocking { model.noise = NoiseData("pk", "sk", "rs"); model.status = null
            nas.addApi(NasSignInRequests.VERDICT, "entry.cgi", 1, 2, mapOf("get" to NasServer.Handler { throw NasServer.ApiError(400) }))
            service.getSignInRequest(model); model.noise })
        nas.apis.remove(NasSignInRequests.VERDICT)
        runBlocking { service.getSignInRequest(model.also { it.noise = NoiseData("pk", "sk", "rs") }) }
        assertEquals(AuthModel.Status.UNREACHABLE, model.status)
    }

    companion object {
        /** App.applicationContext is read by the repositories; App itself is not started here. */
        fun useAppContext(context: Context) {
            val app = App()
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(app, context)
            AppTrueTime.initialize(context)
        }

        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
