package com.zalvono.sylibx.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import com.zalvono.securesignin.auth.AuthRegistrationWebApi
import com.zalvono.securesignin.auth.RevokeHelper
import com.zalvono.securesignin.auth.SecureSignInMethodWebApi
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.codeauth.CodeAuthConfig
import com.zalvono.sylibx.login.codeauth.CodeAuthHelper
import com.zalvono.sylibx.login.logout.RetryLogoutManager
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.webapi.ConnectionManager
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationRequest
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs A2, A3, A5 and A8's retry at the login library, against the NAS stand-in reached as
 * nas.example.test:<port>. (A1 and A8's removal run from the app's start in
 * securesignin/jobs/AccountJobsTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }
    private val address = "nas.example.test:$port"
    private val url = "https://$address/".toHttpUrl()
    private var nas = NasServer(port).start()
    private var accounts = NasAccounts(nas)

    init {
        CertificateStorageManager.init(context)
        CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
        accounts.addUser("bob", "battery staple")
    }

    @After
    fun tearDown() = nas.close()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun codeConfig(account: String) = CodeAuthConfig(address, url, url, "secure_signin", "", "secure_signin", account, "")

    private fun challengeOf(verifier: String) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    @Test
    fun a2BrowserSignInExchangesTheCodeWithTheNoiseHandshake() {
        val viewModel = TestLoginActivity.ViewModel(context as android.app.Application)
        viewModel.address.set(address)
        viewModel.account.set("bob")
        viewModel.startCheckSupportWebLogin()
        waitFor { viewModel.isWebLoginChecked.value == true }

        // The browser: AppAuth needs one installed; the test then answers as the sign-in page would.
        installBrowser(context)
        var launched: Intent? = null
        viewModel.loginManager.launchWebLogin(object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) { launched = input }
            override fun unregister() = Unit
            override fun getContract(): ActivityResultContract<Intent, *> = ActivityResultContracts.StartActivityForResult()
        })
        val request = AuthorizationRequest.jsonDeserialize(launched!!.getStringExtra("authRequest")!!)
        assertEquals("secure_signin", request.clientId)
        val code = accounts.issueCode("bob", request.codeVerifierChallenge!!)
        viewModel.loginManager.doCodeAuth(Uri.parse("${request.redirectUri}?code=$code&rs=${accounts.rs}"))

        waitFor { viewModel.signedIn != null }
        assertEquals("bob", viewModel.signedIn!!.first.account)
        assertEquals(accounts.rs, viewModel.signedIn!!.second.noise!!.rs)
    }

    @Test
    fun a3QrCodeSignsInByCodeAndRegistersWithTheQrId() = runBlocking {
        val verifier = "verifier-from-the-qr-code-0123456789-abcdefghij"
        val code = accounts.issueCode("bob", challengeOf(verifier))
        val conn = ConnectionManager(context, url, "bob", address)
        conn.queryAllAsync()
        val (authVo, noise) = CodeAuthHelper(context, codeConfig("bob"), verifier).codeAuth(conn, code, accounts.rs)
        assertEquals("bob", authVo.account)
        assertEquals(accounts.rs, noise.rs)

        val reply = AuthRegistrationWebApi.registerAsync(
            conn, AuthRegistrationWebApi.ApiAuthRegistration(name = "phone", authenticatorId = "qr-id-7", publicKey = "pk", mobileId = "m1")
        ).await()
        conn.validate(reply)
        assertEquals("qr-id-7", reply.data.authenticatorId)
        assertEquals("bob", accounts.authenticators["qr-id-7"]!!.account)
    }

    @Test
    fun a5ExpiredSessionIsResumedWithTheNoiseKkHandshakeAndTheCallRetried() = runBlocking {
        val verifier = "another-verifier-0123456789-abcdefghijklmnopqrstu"
        val code = accounts.issueCode("bob", challengeOf(verifier))
        val conn = ConnectionManager(context, url, "bob", address)
        conn.queryAllAsync()
        val noise = CodeAuthHelper(context, codeConfig("bob"), verifier).codeAuth(conn, code, accounts.rs).second
        conn.addInterceptor(AuthResumeInterceptor(conn, "bob", noise, "secure_signin"))

        accounts.sessionExpired = true
        val vo = SecureSignInMethodWebApi.getAsync(conn).await()
        conn.validate(vo)
        assertEquals(1, accounts.resumeCount)
    }

    @Test
    fun a8RevokeAndLogoutThatFailedAreRetriedAtTheNextStart() {
        LoginManager.initAmfaComponent(RevokeHelper)
        accounts.authenticators["auth-1"] = NasAccounts.Authenticator("auth-1", "bob", "pk", null, null, null)
        nas.close()
        RetryLogoutManager.retryLogoutLater(context, LoginData(address, "bob", true, url), "auth-1")
        runBlocking { RetryLogoutManager.retryLogout(context).join() }

        nas = NasServer(port).start()
        accounts = NasAccounts(nas).apply { authenticators["auth-1"] = NasAccounts.Authenticator("auth-1", "bob", "pk", null, null, null) }
        CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
        runBlocking { RetryLogoutManager.retryLogout(context).join() }
        assertTrue(accounts.authenticators.isEmpty())
        assertEquals(listOf("secure_signin"), accounts.logouts)

        runBlocking { RetryLogoutManager.retryLogout(context).join() }
        assertEquals(1, accounts.logouts.size)
    }
}

/** A browser installed on the device: AppAuth opens its sign-in pages in one. */
internal fun installBrowser(context: Context) {
    val pm = shadowOf(context.packageManager)
    val packageInfo = android.content.pm.PackageInfo().apply {
        packageName = "org.example.browser"
        versionName = "1.0"
        @Suppress("DEPRECATION")
        signatures = arrayOf(android.content.pm.Signature("0102"))
        applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "org.example.browser" }
    }
    pm.installPackage(packageInfo)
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
