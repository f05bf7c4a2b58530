package com.zalvono.sylibx.login

import android.content.Context
import com.zalvono.securesignin.auth.RevokeHelper
import com.zalvono.securesignin.auth.SecureSignInMethodWebApi
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.codeauth.CodeAuthConfig
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.logout.RetryLogoutManager
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.webapi.ConnectionManager
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The session resume of job A5 and A8's retry at the login library, against the NAS stand-in reached
 * as nas.example.test:<port>. (A1 and A8's removal run from the app's start in
 * securesignin/jobs/AccountJobsTest; A2, A5's sign-in again, A9 and A10 in AccountSignInStartTest;
 * A3 in AccountListStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }
    private val address = "nas.example.test:$port"
    private val url = "https://$address/".toHttpUrl()
    private val nas = NasServer(port).start()
    private val accounts = NasAccounts(nas)

    init {
        CertificateStorageManager.init(context)
        CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
        accounts.addUser("bob", "battery staple")
    }

    @After
    fun tearDown() = nas.close()

    private fun codeConfig(account: String) = CodeAuthConfig(address, url, url, "secure_signin", "", "secure_signin", account, "")

    private fun challengeOf(verifier: String) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    /** bob signs in by code on [conn]: its cookie store keeps the session; returns the Noise keys. */
    private suspend fun signIn(conn: ConnectionManager): NoiseData {
        val verifier = "another-verifier-0123456789-abcdefghijklmnopqrstu"
        val code = accounts.issueCode("bob", challengeOf(verifier))
        conn.queryAllAsync()
        return CodeAuthHelper(context, codeConfig("bob"), verifier).codeAuth(conn, code, accounts.rs).second
    }

    @Test
    fun a5ExpiredSessionIsResumedWithTheNoiseKkHandshakeAndTheCallRetried() = runBlocking {
        val conn = ConnectionManager(context, url, "bob", address)
        val noise = signIn(conn)
        conn.addInterceptor(AuthResumeInterceptor(conn, "bob", noise, "secure_signin"))

        accounts.endSessions()
        val vo = SecureSignInMethodWebApi.getAsync(conn).await()
        conn.validate(vo)
        assertEquals(1, accounts.resumeCount)
    }

    @Test
    fun a8RevokeAndLogoutThatFailedAreRetriedAtTheNextStart() {
        LoginManager.initAmfaComponent(RevokeHelper)
        runBlocking { signIn(ConnectionManager(context, url, "bob", address)) }
        accounts.authenticators["auth-1"] = NasAccounts.Authenticator("auth-1", "bob", "pk", null, null, null)
        nas.close()
        RetryLogoutManager.retryLogoutLater(context, LoginData(address, "bob", true, url), "auth-1")
        runBlocking { RetryLogoutManager.retryLogout(context).join() }

        // The NAS is back with its state.
        nas.start()
        runBlocking { RetryLogoutManager.retryLogout(context).join() }
        assertTrue(accounts.authenticators.isEmpty())
        assertEquals(listOf("secure_signin"), accounts.logouts)

        runBlocking { RetryLogoutManager.retryLogout(context).join() }
        assertEquals(1, accounts.logouts.size)
    }
}
