package com.zalvono.securesignin.jobs

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.waitFor
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.auth.RequestDialog
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.sylibx.passcode.utils.PassCodeSettings
import java.net.ServerSocket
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
import org.robolectric.shadows.ShadowDialog

/**
 * Delivers the posts that were lost when an earlier test's main looper was reset: until one is
 * delivered, its LiveData (an object's, outliving tests) takes no new post, so the account and OTP
 * lists and the backup status would stay as they were. The main looper first delivers this test's
 * own posts, since running a post that is still queued would make its queued run clear the value.
 */
internal fun deliverLostPosts() {
    shadowOf(Looper.getMainLooper()).idle()
    fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
    for (data in listOf(BackupSettingUtil.getBackupStatusLiveData(), OtpRepository.liveDataList, AuthRepository.liveDataList)) {
        if (field("mPendingData").get(data) !== field("NOT_SET").get(null)) (field("mPostValueRunnable").get(data) as Runnable).run()
    }
}

/** The app's start as StartApp makes it: backup off, SignInRequestService bound, MainActivity set up. */
internal fun startMain(): MainActivity {
    deliverLostPosts()
    val app = RuntimeEnvironment.getApplication()
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup_status", "TURNED_OFF").commit()
    val service = Robolectric.setupService(SignInRequestService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, SignInRequestService::class.java), service.onBind(Intent())
    )
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Jobs R1 and R2 from the app's start, with one account the app added on the NAS stand-in: a request
 * made there shows the prompt, refresh with none pending says so; approving with the prompt's number
 * (after a wrong one is refused) and denying each reach the stand-in with a valid signature.
 */
@RunWith(RobolectricTestRunner::class)
class SignInRequestStartTest {
    private val nas = NasServer(ServerSocket(0).use { it.localPort }).start()
    private val requests = NasSignInRequests(NasAccounts(nas))
    private lateinit var model: AuthModel

    @Before
    fun setUp() {
        model = storeAccount(nas, requests)
    }

    @After
    fun tearDown() = nas.close()

    private fun prompt(activity: MainActivity): RequestDialog {
        shadowOf(activity).clickMenuItem(R.id.refresh)
        waitFor { (ShadowDialog.getLatestDialog() as? RequestDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as RequestDialog
    }

    private fun numbersOf(dialog: Dialog) =
        listOf(R.id.verify_number_1, R.id.verify_number_2, R.id.verify_number_3).map { dialog.findViewById<TextView>(it)!! }

    @Test
    fun r1RequestShowsThePromptAndRefreshWithNoneSaysSo() {
        // A request waiting for another user's phone is not this account's.
        requests.addAuthenticator("bobs-phone", "bob", SodiumHelper.generateKeyPair().publicKey)
        requests.startSignIn("bobs-phone")
        val activity = startMain()
        shadowOf(activity).clickMenuItem(R.id.refresh)
        waitFor { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message))?.isShown == true }
        assertEquals(activity.getString(R.string.auth_msg_no_request), ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ShadowDialog.getLatestDialog()!!.dismiss()

        val made = requests.startSignIn(model.authenticatorId, withNumbers = true)
        val dialog = prompt(activity)
        assertEquals(made.verifyNumbers, numbersOf(dialog).map { it.text.toString().toInt() })
        assertEquals("admin", dialog.findViewById<TextView>(R.id.text_account)!!.text.toString())
    }

    @Test
    fun r2ApproveWithThePromptsNumberAndDenyReachTheServerSigned() {
        val activity = startMain()
        val made = requests.startSignIn(model.authenticatorId, withNumbers = true)
        var dialog = prompt(activity)
        numbersOf(dialog).first { it.text.toString().toInt() != made.rightNumber }.performClick()
        waitFor { !dialog.isShowing }
        assertTrue(requests.verdicts.isEmpty())

        dialog = prompt(activity)
        numbersOf(dialog).first { it.text.toString().toInt() == made.rightNumber }.performClick()
        waitFor { requests.verdicts.isNotEmpty() && !dialog.isShowing }
        assertEquals(made.rightNumber, requests.verdicts.single().verifyNumber)
        assertTrue(requests.verdicts.single().approved)

        requests.startSignIn(model.authenticatorId)
        shadowOf(activity).clickMenuItem(R.id.refresh)
        // A poll answered before the approval may still show the approved request; the new one has no numbers.
        waitFor { (ShadowDialog.getLatestDialog() as? RequestDialog)?.let { it.isShowing && it.verifyNumbers == null } == true }
        dialog = ShadowDialog.getLatestDialog() as RequestDialog
        dialog.findViewById<View>(R.id.btn_deny)!!.performClick()
        waitFor { requests.verdicts.size == 2 && !dialog.isShowing }
        assertFalse(requests.verdicts.last().approved)
        assertEquals("a deny sends no number of the approved request", null, requests.verdicts.last().verifyNumber)
        assertTrue(requests.pending.isEmpty())
    }

    @Test
    fun r2AfterARebootAnApprovalStillAsksForTheScreenLock() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN, true)
        // No passcode: the settings object keeps an earlier test's preferences, which outlive Robolectric's reset.
        PassCodeSettings.init(app)
        // The last unlock was stored in the previous boot, at a clock time this boot has not reached.
        app.getSharedPreferences("biometric_prefs", Context.MODE_PRIVATE).edit()
            .putLong("last_unlock_time", SystemClock.elapsedRealtime() + 3_600_000).commit()
        val activity = startMain()
        // The prompt's fragment may leave again at once where the device has no biometrics enrolled.
        var asked = false
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f.tag == "androidx.biometric.BiometricFragment") asked = true
            }
        }, false)
        requests.startSignIn(model.authenticatorId)
        val dialog = prompt(activity)
        dialog.findViewById<View>(R.id.btn_approve)!!.performClick()
        waitFor { asked || requests.verdicts.isNotEmpty() }
        assertTrue(requests.verdicts.isEmpty())
    }
}
