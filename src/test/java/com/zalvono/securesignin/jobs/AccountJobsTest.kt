package com.zalvono.securesignin.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.ui.auth.AccountTypeActivity
import com.zalvono.securesignin.ui.auth.AppLoginActivity
import com.zalvono.securesignin.ui.auth.AuthViewModel
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.stubs.sns.SnsServer
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs A1 and A8 from the app's start against the NAS stand-in: adding an account through the menu,
 * the capture screen, the account type and the sign-in form (password, then the OTP code), and
 * removing it from the list (revoke, log out, unpair from the push server).
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val accounts = NasAccounts(nas)
    private val address = "nas.example.test:${nas.port}"
    private val otpSecret = "12345678901234567890".toByteArray()

    init {
        CertificateStorageManager.init(app)
        CertificateStorageManager.trust(CertificateItem(address, nas.certificate.certificate))
        accounts.addUser("alice", "right horse", otpSecret)
    }

    @After
    fun tearDown() = nas.close()

    /** The activity [from] started for a result last, of [type], built and shown. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): Pair<T, Intent> {
        var started = shadowOf(from).nextStartedActivityForResult
        while (started.intent.component?.className != type.name) started = shadowOf(from).nextStartedActivityForResult
        return Robolectric.buildActivity(type, started.intent).setup().get() to started.intent
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun a1AddAccountWithPasswordThenOtpCodeFromTheMenu() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A first install: no account stored yet.
        AuthRepository.saveData(app, emptyList())
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.add)
        val (capture, captureIntent) = next(main, CodeCaptureActivity::class.java)
        capture.findViewById<View>(R.id.add_sign_in)!!.performClick()
        val (type, typeIntent) = next(capture, AccountTypeActivity::class.java)
        type.findViewById<View>(R.id.type_dsm)!!.findViewById<View>(R.id.item)!!.performClick()
        val (login, loginIntent) = next(type, AppLoginActivity::class.java)

        fun fill(id: Int, text: String) = login.findViewById<EditText>(id)!!.setText(text)
        val button = login.findViewById<View>(R.id.login_button)!!
        button.performClick()
        assertEquals(app.getString(R.string.error_cannot_be_empty), login.findViewById<EditText>(R.id.login_address)!!.error)

        fill(R.id.login_address, address)
        fill(R.id.login_account, "alice")
        fill(R.id.login_password, "wrong")
        button.performClick()
        waitFor { dialogMessage() != null }
        assertEquals(app.getString(R.string.error__login__wrong_account_password__action), dialogMessage())
        ShadowDialog.getLatestDialog()!!.dismiss()

        fill(R.id.login_password, "right horse")
        button.performClick()
        val otp = login.findViewById<EditText>(R.id.login_otp_code)!!
        waitFor { otp.isShown }
        otp.setText(NasAccounts.totp(otpSecret))
        button.performClick()
        waitFor { login.isFinishing }
        assertEquals(5889, shadowOf(login).resultCode)

        // The results go back up the way the system returns them.
        shadowOf(type).receiveResult(loginIntent, 5889, null)
        shadowOf(capture).receiveResult(typeIntent, shadowOf(type).resultCode, null)
        shadowOf(main).receiveResult(captureIntent, shadowOf(capture).resultCode, null)
        waitFor { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == app.getString(R.string.auth_msg_added) }

        val stored = AuthRepository.dataOrEmpty.single()
        assertEquals("alice", stored.account)
        assertEquals(AuthModel.Status.NORMAL, stored.status)
        assertEquals("alice", accounts.authenticators.getValue(stored.authenticatorId).account)
        // The auth tab's list data holds the new account.
        val list = ViewModelProvider(main)[AuthViewModel::class.java].listData
        waitFor { list.value?.map { it.account } == listOf("alice") }
    }

    @Test
    fun a8RemoveAccountFromTheListRevokesLogsOutAndUnpairs() {
        val sns = SnsServer().start()
        try {
            trustPushServer(sns)
            val keys = SodiumHelper.generateKeyPair()
            NasSignInRequests(nas).addAuthenticator("auth-1", keys.publicKey)
            accounts.authenticators["auth-1"] = NasAccounts.Authenticator("auth-1", "alice", keys.publicKey, null, null, null)
            AuthRepository.saveData(app, listOf(AuthModel(
                url = "https://$address/", address = address, account = "alice", hostname = "nas", authenticatorId = "auth-1",
                publicKey = keys.publicKey, secretKey = keys.secretKey, hwId = "hw-nas", noise = NoiseData("pk", "sk", "rs"),
                registrationToken = "token-1", status = AuthModel.Status.NORMAL
            )))
            val main = startMain()
            waitFor { main.findViewById<View>(R.id.btn_delete) != null }
            shadowOf(main).clickMenuItem(R.id.edit)
            waitFor { main.findViewById<View>(R.id.btn_delete)?.isShown == true }
            main.findViewById<View>(R.id.btn_delete)!!.performClick()
            ShadowDialog.getLatestDialog()!!.findViewById<View>(android.R.id.button1)!!.performClick()

            waitFor { accounts.authenticators.isEmpty() && accounts.logouts.isNotEmpty() && sns.requests.isNotEmpty() }
            assertEquals(listOf("secure_signin"), accounts.logouts)
            assertEquals("android_unpair", sns.requests.last()["action"])
            assertEquals("token-1", sns.requests.last()["register_token"])
            assertTrue(AuthRepository.dataOrEmpty.isEmpty())
        } finally {
            sns.close()
        }
    }
}
