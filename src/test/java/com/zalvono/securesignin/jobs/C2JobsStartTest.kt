package com.zalvono.securesignin.jobs

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.c2.auth.C2AuthActivity
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.securesignin.ui.auth.RequestDialog
import com.zalvono.stubs.c2.C2Server
import com.zalvono.sylibx.login.codeauth.NoiseData
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The C2 jobs from the app's start against the C2 stand-in: A3, a C2 account QR code scanned from the
 * add menu signs in and registers the device; A4, a C2 account whose session ended signs
 * in again through the browser and registers the device anew; a C2 sign-in request shows the prompt,
 * and a wrong number, an approval and a denial reach the server; a second C2 account on the phone approves its own.
 */
@RunWith(RobolectricTestRunner::class)
class C2JobsStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val c2 = C2Server().start()
    // One user a test: the services of earlier tests keep polling with the clients they cached.
    private val alice = C2Server.User("alice", "acme")
    private val bob = C2Server.User("bob", "acme")
    private val dave = C2Server.User("dave", "acme")

    init {
        // The C2 clients trust only the platform's store: the stand-in's CA goes there.
        System.setProperty("javax.net.ssl.trustStore", c2.trustStore().path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // Each test's application is new, but the process keeps the view-model factory made with the first.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
    }

    @After
    fun tearDown() = c2.close()

    /** The C2 account of [user] as registering it left it, signed in with [keys] under the session [token]. */
    private fun storeAccount(user: C2Server.User, keys: KeyPair, token: String) {
        val b64 = Base64.getEncoder()
        val sodium = SodiumHelper.generateKeyPair()
        AuthRepository.saveData(app, listOf(AuthModel(
            url = "https://${c2.identityHost}/", address = c2.identityHost, account = user.account, hostname = user.tenant,
            authenticatorId = "c2-auth-1", publicKey = sodium.publicKey, secretKey = sodium.secretKey,
            hwId = "c2-${user.tenant}", service = AuthService.C2, c2AccessToken = token, c2Tenant = user.tenant,
            noise = NoiseData(b64.encodeToString(keys.public.encoded), b64.encodeToString(keys.private.encoded), ""),
            status = AuthModel.Status.NORMAL
        )))
    }

    private fun rsaKeys() = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()

    /** A browser on the device: an app with a full http/https VIEW filter. */
    private fun installBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = browser.packageName; signatures = arrayOf(Signature("00")) })
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    private fun rows(activity: MainActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun a3C2AccountQrCodeFromTheAddMenuSignsInAndRegisters() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val carol = C2Server.User("carol", "acme")
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.add)
        val code = c2.qrCode(carol)
        val (capture, _) = scanQrCode(main, "s=c2&v=4&u=https://${c2.identityHost}&a=carol&id=qr-c2&c=$code&t=acme&r=0")
        waitFor { capture.isFinishing }
        assertEquals(CodeCaptureActivity.RESULT_AUTH_ADDED, shadowOf(capture).resultCode)
        assertEquals(AuthService.C2, AuthRepository.dataOrEmpty.single { it.account == "carol" }.service)
        assertEquals(carol, c2.devices.values.single().user)
    }

    @Test
    fun a4ExpiredC2AccountSignsInAgainThroughTheBrowser() {
        installBrowser()
        val keys = rsaKeys()
        val token = c2.signIn(alice, keys.public)
        storeAccount(alice, keys, token)
        c2.endSessions(alice)
        c2.signedInUser = alice
        val main = startMain()
        // The start's poll: the server ended the session.
        waitFor { AuthRepository.dataOrEmpty.single().status == AuthModel.Status.NO_PERMISSION }
        waitFor { rows(main).size == 1 }
        rows(main).single().performClick()

        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == C2AuthActivity::class.java.name }
        val auth = Robolectric.buildActivity(C2AuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = shadowOf(auth.get()).nextStartedActivity
        assertEquals("org.example.browser", page.`package`)
        // The browser opens the page; the signed-in user is sent back to the app.
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        val callback = browser.newCall(okhttp3.Request.Builder().url(page.data.toString()).build()).execute().use { it.header("Location")!! }
        auth.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback))).resume()

        waitFor { AuthRepository.dataOrEmpty.single().c2AccessToken != token }
        assertEquals(AuthModel.Status.NORMAL, AuthRepository.dataOrEmpty.single().status)
        // Registering took the new session, signed with the sign-in's key.
        assertEquals(alice, c2.devices.values.single().user)
    }

    @Test
    fun c2SignInRequestPromptsAndTheVerdictsReachTheServer() {
        // bob's account added from his account QR code: the app registers the device itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        AuthRepository.saveData(app, emptyList())
        val first = startMain()
        shadowOf(first).clickMenuItem(R.id.add)
        val (capture, _) = scanQrCode(first, "s=c2&v=4&u=https://${c2.identityHost}&a=bob&id=qr-c2&c=${c2.qrCode(bob)}&t=acme&r=0")
        waitFor { capture.isFinishing }
        // A second C2 account on the same phone: the server keeps both registrations.
        shadowOf(first).clickMenuItem(R.id.add)
        val added = scanQrCode(first, "s=c2&v=4&u=https://${c2.identityHost}&a=dave&id=qr-c2-dave&c=${c2.qrCode(dave)}&t=acme&r=0").first
        waitFor { added.isFinishing }
        val made = c2.startSignIn(bob, withNumbers = true)
        // One screen asks: a second one's service would prompt the same requests again.
        val activity = first.also { shadowOf(it).clickMenuItem(R.id.refresh) }
        fun prompt(): RequestDialog {
            waitFor { (ShadowDialog.getLatestDialog() as? RequestDialog)?.isShowing == true }
            return ShadowDialog.getLatestDialog() as RequestDialog
        }
        fun numbers(dialog: RequestDialog) =
            listOf(R.id.verify_number_1, R.id.verify_number_2, R.id.verify_number_3).map { dialog.findViewById<TextView>(it)!! }

        var dialog = prompt()
        assertEquals(made.verifyNumbers, numbers(dialog).map { it.text.toString().toInt() })
        numbers(dialog).first { it.text.toString().toInt() != made.rightNumber }.performClick()
        // The screen that shows the prompt tells of the server's answer.
        val owner = generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()
        val snackbar = { owner.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        waitFor { snackbar() == app.getString(R.string.auth_msg_number_not_matched) }

        shadowOf(activity).clickMenuItem(R.id.refresh)
        dialog = prompt()
        numbers(dialog).first { it.text.toString().toInt() == made.rightNumber }.performClick()
        waitFor { c2.verdicts.isNotEmpty() && !dialog.isShowing }
        assertEquals(made.rightNumber, c2.verdicts.single().verifyNumber)
        assertEquals(setOf(c2.verdicts.single().deviceId), c2.devices.keys.map { it.second }.toSet())

        c2.startSignIn(bob)
        shadowOf(activity).clickMenuItem(R.id.refresh)
        dialog = prompt()
        dialog.findViewById<View>(R.id.btn_deny)!!.performClick()
        waitFor { c2.verdicts.size == 2 && c2.pending.isEmpty() && !dialog.isShowing }
        assertEquals(listOf(true, false), c2.verdicts.map { it.approved })

        // dave approves his own request on the same phone.
        val daves = c2.startSignIn(dave)
        shadowOf(activity).clickMenuItem(R.id.refresh)
        prompt().findViewById<View>(R.id.btn_approve)!!.performClick()
        waitFor { c2.verdicts.size == 3 }
        assertEquals(daves.requestId, c2.verdicts.last().requestId)
    }
}
