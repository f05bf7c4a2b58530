package com.zalvono.securesignin.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.auth.AuthDetailActivity
import com.zalvono.securesignin.ui.auth.BackupEmailActivity
import com.zalvono.securesignin.ui.suspicioussignin.ChangePasswordActivity
import com.zalvono.securesignin.ui.suspicioussignin.SuspiciousSignInActivity
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasLoginLogs
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.stubs.nas.NasUserSettings
import com.zalvono.stubs.sns.SnsServer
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

/**
 * Jobs R7 and R8 from the app's start with the NAS stand-in running: a pushed abnormal sign-in's
 * notification, its screen and the change of password through the browser; the backup e-mail of
 * an account, from the account list through its detail, shown and changed on the NAS.
 */
@RunWith(RobolectricTestRunner::class)
class SuspiciousAndEmailStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val sns = SnsServer().start()
    private val accounts = NasAccounts(nas)
    private val requests = NasSignInRequests(accounts, sns)
    private val settings = NasUserSettings(accounts)

    @After
    fun tearDown() {
        nas.close()
        sns.close()
    }

    @Test
    fun r7SuspiciousSignInNotificationOpensItsScreenAndChangePasswordGoesThroughTheBrowser() {
        trustPushServer(sns)
        val logs = NasLoginLogs(accounts)
        val model = storeAccount(nas, requests)
        startOnDevice()
        waitFor { AuthRepository.dataOrEmpty.single().registrationToken != null }
        val notices = { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.filter { it.channelId == "suspicious_sign_in" && !it.isGroupSummary } }
        // Someone tries admin's account from a browser elsewhere, or signs in after a wrong password: the NAS records it and pushes it.
        val login = nas.apis.getValue("SYNO.API.Auth").methods.getValue("login")
        fun signInElsewhere(ip: String, browser: String, vararg passwords: String) {
            for (password in passwords) runCatching {
                login.handle(NasServer.ApiRequest("SYNO.API.Auth", "login", 6, mapOf("account" to "admin", "passwd" to password), clientIp = ip, userAgent = browser))
            }
            requests.pushAbnormalLogin(model.authenticatorId, logs.entries.last().also { assertTrue(it.abnormal || !it.signedIn) })
        }
        val firefox = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0"
        signInElsewhere("198.51.100.9", firefox, "wrong")
        val notification = notices().single()
        assertEquals("An unusual sign-in to admin was noticed.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A later one gets its own notice; the older one, tapped after it, still opens its own sign-in.
        signInElsewhere("203.0.113.5", "Safari", "wrong", "admin's password")
        waitFor { notices().size == 2 }

        notification.contentIntent.send()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(SuspiciousSignInActivity::class.java.name, open.component?.className)
        val screen = Robolectric.buildActivity(SuspiciousSignInActivity::class.java, open).setup().get()
        assertEquals(app.getString(R.string.abnormal_login_attempt_title), screen.findViewById<TextView>(R.id.notification_title)!!.text.toString())
        assertEquals("Someone tried to sign in to nas from $firefox on Windows.", screen.findViewById<TextView>(R.id.notification_desc)!!.text.toString())
        // The attempt as the NAS recorded it: its address, browser and OS, and the NAS's own name.
        val agent = screen.findViewById<TextView>(R.id.agent_detail_text)!!.text.toString().lines()
        assertEquals(listOf("198.51.100.9", firefox, "Windows"), listOf(agent[1], agent[3], screen.findViewById<TextView>(R.id.agent_text)!!.text.toString()))
        assertEquals("nas", screen.findViewById<TextView>(R.id.server_text)!!.text.toString())
        screen.findViewById<View>(R.id.btn_change_password)!!.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == ChangePasswordActivity::class.java.name }
        val change = shadowOf(app).nextStartedActivity
        val tid = settings.grants.keys.single()
        assertTrue(settings.grants.getValue(tid).contains("\"SYNO.Core.NormalUser\":[\"set\"]"))
        val page = change.getParcelableExtra("uri", Uri::class.java)!!
        assertEquals("/change-pwd/$tid", page.fragment)

        // The page opens in the browser; this screen and the notice close.
        val controller = Robolectric.buildActivity(ChangePasswordActivity::class.java, change).setup()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(page, browser.data)
        waitFor { screen.isFinishing }

        // Once changed, the page goes to its return address, which the app's filter takes.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("return_uri")))
        assertEquals(ChangePasswordActivity::class.java.name, app.packageManager.resolveActivity(back, 0)?.activityInfo?.name)
        controller.pause().stop().newIntent(back)
        assertTrue((AuthRepository.dataOrEmpty.single().passwordChangedTime ?: 0) > 0)
        val review = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, review.component?.className)
        assertEquals(model.authenticatorId, review.getStringExtra("trigger_review_auth_id"))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun r8BackupEmailShownChangedAndVerifiedFromTheAccountDetail() {
        settings.of("admin").apply { email = "alice@old.example"; verified = true }
        storeAccount(nas, requests)
        val main = startMain()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount == 1
        }
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(AuthDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val row = detail.findViewById<View>(R.id.backup_email)!!
        waitFor { row.visibility == View.VISIBLE }
        row.performClick()
        val emailIntent = shadowOf(app).nextStartedActivity
        assertEquals(BackupEmailActivity::class.java.name, emailIntent.component?.className)

        val screen = Robolectric.buildActivity(BackupEmailActivity::class.java, emailIntent).setup().get()
        val shown = screen.findViewById<View>(R.id.backup_email)!!.findViewById<TextView>(R.id.email)!!
        waitFor { shown.text.toString() == "alice@old.example" }
        screen.findViewById<View>(R.id.backup_email)!!.performClick()
        waitFor { screen.supportFragmentManager.findFragmentByTag("backup_email") != null }
        val dialog = (screen.supportFragmentManager.findFragmentByTag("backup_email") as InputDialogFragment).dialog as AlertDialog
        val field = editText(dialog.window!!.decorView)!!
        // The field refuses what is no e-mail address, and says so.
        field.setText("alice at example")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(app.getString(R.string.amfa_error_backup_email_invalid), field.error?.toString())
        assertTrue(dialog.isShowing)
        field.setText("alice@new.example")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { settings.of("admin").email == "alice@new.example" }
        waitFor { shown.text.toString() == "alice@new.example" }

        // The new address waits for its verification: the mail is sent, then confirmed.
        val status = screen.findViewById<TextView>(R.id.status_text)!!
        waitFor { screen.findViewById<View>(R.id.send_part)!!.visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.btn_send)!!.performClick()
        waitFor { status.text.toString() == app.getString(R.string.backup_email_msg_verification_sent) }
        assertEquals(listOf("alice@new.example"), settings.verificationMails)
        settings.of("admin").verified = true
        // The screen asks the NAS every 5 s while the address is unverified.
        waitFor { status.text.toString() == app.getString(R.string.backup_email_msg_verified) }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.send_part)!!.visibility)
    }

    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }
}
