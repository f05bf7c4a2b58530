package com.zalvono.securesignin.sns

import android.content.Context
import com.google.gson.Gson
import com.zalvono.securesignin.auth.SignInRequestJobTest.Companion.useAppContext
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.authverdict.TransparentActivity
import com.zalvono.securesignin.authverdict.VerdictActionReceiver
import com.zalvono.stubs.nas.NasAccounts
import com.zalvono.stubs.nas.NasServer
import com.zalvono.stubs.nas.NasSignInRequests
import com.zalvono.sylibx.passcode.utils.PassCodeSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The rule behind the notification's Approve action with and without a passcode or numbers. (Jobs
 * R3-R6 run from the app's start in jobs/PushJobsStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInPushJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun approveActionNeedsTheRequestScreenOnlyWithPasscodeOrNumbers() {
        useAppContext(context)
        val requests = NasSignInRequests(NasAccounts(NasServer(0)))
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
}
