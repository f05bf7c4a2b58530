package com.zalvono.securesignin.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.ui.auth.AccountTypeActivity
import com.zalvono.securesignin.ui.auth.AppLoginActivity
import com.zalvono.securesignin.ui.auth.AuthViewModel
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.stubs.sns.SnsServer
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

/** The activity [from] started for a result last, of [type], built and shown. */
internal fun <T : Activity> next(from: Activity, type: Class<T>): Pair<T, Intent> {
    var started = shadowOf(from).nextStartedActivityForResult
    while (started.intent.component?.className != type.name) started = shadowOf(from).nextStartedActivityForResult
    return Robolectric.buildActivity(type, started.intent).setup().get() to started.intent
}

/**
 * Job A1 from [main]'s menu: the capture screen's sign-in, the NAS account type, the sign-in form
 * with [address], [account] and [password], then the OTP code of [otpSecret] once the NAS asks for
 * it ([check] gets the form first). The results go back up the way the system returns them, and the
 * main screen says the account was added; returns the account as the app stored it.
 */
internal fun addAccountFromTheMenu(
    main: Activity, address: String, account: String, password: String, otpSecret: ByteArray? = null, check: (AppLoginActivity) -> Unit = {}
): AuthModel {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    shadowOf(main).clickMenuItem(R.id.add)
    val (capture, captureIntent) = next(main, CodeCaptureActivity::class.java)
    capture.findViewById<View>(R.id.add_sign_in)!!.performClick()
    val (type, typeIntent) = next(capture, AccountTypeActivity::class.java)
    type.findViewById<View>(R.id.type_dsm)!!.findViewById<View>(R.id.item)!!.performClick()
    val (login, loginIntent) = next(type, AppLoginActivity::class.java)
    check(login)
    login.findViewById<EditText>(R.id.login_address)!!.setText(address)
    login.findViewById<EditText>(R.id.login_account)!!.setText(account)
    login.findViewById<EditText>(R.id.login_password)!!.setText(password)
    val button = login.findViewById<View>(R.id.login_button)!!
    button.performClick()
    if (otpSecret != null) {
        val otp = login.findViewById<EditText>(R.id.login_otp_code)!!
        waitFor { otp.isShown }
        otp.setText(NasAccounts.totp(otpSecret))
        button.performClick()
    }
    waitFor { login.isFinishing }
    shadowOf(type).receiveResult(loginIntent, shadowOf(login).resultCode, null)
    shadowOf(capture).receiveResult(typeIntent, shadowOf(type).resultCode, null)
    shadowOf(main).receiveResult(captureIntent, shadowOf(capture).resultCode, null)
    val added = app.getString(R.string.auth_msg_added)
    waitFor { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == added && AuthRepository.dataOrEmpty.any { it.account == account } }
    return AuthRepository.dataOrEmpty.single { it.account == account }
}

/**
 * Jobs A1 and A8 from the app's start against the NAS stand-in: adding an account through the menu,
 * the capture screen, the account type and the sign-in form (password, then the OTP code), and
 * removing an account the app added from the list (revoke, log out, unpair from the push server).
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

    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun a1AddAccountWithPasswordThenOtpCodeFromTheMenu() {
        // A first install: no account stored yet.
        AuthRepository.saveData(app, emptyList())
        // A password and a device name with quotes, a backslash, a plus and a percent sign reach the NAS as typed.
        val password = """right "horse" C:\temp"""
        accounts.addUser("alice", password, otpSecret)
        val deviceName = "Bob's \"work\" phone+ 100%"
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, deviceName)
        val main = startMain()
        val stored = addAccountFromTheMenu(main, address, "alice", password, otpSecret) { login ->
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
        }

        assertEquals("alice", stored.account)
        assertEquals(AuthModel.Status.NORMAL, stored.status)
        assertEquals("alice", accounts.authenticators.getValue(stored.authenticatorId).account)
        assertEquals(deviceName, accounts.authenticators.getValue(stored.authenticatorId).name)
        // The auth tab's list data holds the new account.
        val list = ViewModelProvider(main)[AuthViewModel::class.java].listData
        waitFor { list.value?.map { it.account } == listOf("alice") }
    }

    @Test
    fun a8RemoveAccountFromTheListRevokesLogsOutAndUnpairs() {
        val sns = SnsServer().start()
        try {
            trustPushServer(sns)
            val requests = NasSignInRequests(accounts, sns)
            AuthRepository.saveData(app, emptyList())
            addAccountFromTheMenu(startMain(), address, "alice", "right horse", otpSecret)
            // The next start on the device pairs the account with the push server.
            val main = startOnDevice()
            waitFor { AuthRepository.dataOrEmpty.single().registrationToken != null }
            waitFor { main.findViewById<View>(R.id.btn_delete) != null }
            shadowOf(main).clickMenuItem(R.id.edit)
            waitFor { main.findViewById<View>(R.id.btn_delete)?.isShown == true }
            main.findViewById<View>(R.id.btn_delete)!!.performClick()
            ShadowDialog.getLatestDialog()!!.findViewById<View>(android.R.id.button1)!!.performClick()

            waitFor { accounts.authenticators.isEmpty() && accounts.logouts.isNotEmpty() && sns.requests.last()["action"] == "android_unpair" }
            assertEquals(listOf("secure_signin"), accounts.logouts)
            assertEquals("android_unpair", sns.requests.last()["action"])
            assertEquals(requests.registerToken, sns.requests.last()["register_token"])
            assertTrue(AuthRepository.dataOrEmpty.isEmpty())
        } finally {
            sns.close()
        }
    }
}
