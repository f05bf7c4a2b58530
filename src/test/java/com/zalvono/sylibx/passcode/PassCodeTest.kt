package com.zalvono.sylibx.passcode

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.zalvono.sylibx.passcode.ui.PassCodeActivity
import com.zalvono.sylibx.passcode.ui.PassCodePreferenceActivity
import com.zalvono.sylibx.passcode.utils.PassCodeSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassCodeTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun registerAsAppDoes() {
        PassCodeObserver.register(app, object : PassCodeObserver.AppCallback {
            override fun onForeground() {}
            override fun onBackground() {}
        }, object : PassCodeObserver.ActivityCallback {
            override fun onResumed(activity: Activity) {}
            override fun onPaused(activity: Activity) {}
        })
    }

    private fun enablePassCode(expirationSeconds: String) {
        PassCodeSettings.setPassCode("1234")
        app.getSharedPreferences(PassCodeSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(PassCodeSettings.KEY_ENABLE, true)
            .putString(PassCodeSettings.KEY_EXPIRATION, expirationSeconds).commit()
    }

    private fun type(activity: Activity, code: String) =
        code.forEach { activity.findViewById<TextView>(NUMBERS[it - '0'])!!.performClick() }

    private fun description(activity: Activity) =
        activity.findViewById<TextView>(R.id.textView_description)!!.text.toString()

    /** Sends the app to the background, lets [seconds] pass, brings it back; returns the screen it asks for. */
    private fun backAndForth(controller: ActivityController<Activity>, seconds: Long): Intent? {
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        controller.restart().resume()
        return shadowOf(controller.get()).nextStartedActivity
    }

    @Test
    fun turningOnSetsTheCodeTwiceAndTurningOffAsksForIt() {
        val prefs = Robolectric.buildActivity(PassCodePreferenceActivity::class.java).setup().get()
        val fragment = prefs.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        val switch = fragment.findPreference<SwitchPreferenceCompat>(PassCodeSettings.KEY_ENABLE)!!
        switch.performClick()
        val setIntent = shadowOf(prefs).nextStartedActivityForResult.intent
        assertFalse(switch.isChecked)

        val set = Robolectric.buildActivity(PassCodeActivity::class.java, setIntent).setup().get()
        type(set, "1234")
        type(set, "5678")
        assertEquals(app.getString(R.string.passcode_passcode_not_match), description(set))
        type(set, "2580")
        type(set, "2580")
        assertTrue(set.isFinishing)
        shadowOf(prefs).receiveResult(setIntent, Activity.RESULT_OK, null)
        assertTrue(switch.isChecked)
        assertTrue(PassCodeSettings.getPassCodeEnable())
        assertTrue(PassCodeSettings.checkPassCode("2580"))
        assertFalse(PassCodeSettings.checkPassCode("1234"))

        switch.performClick()
        val offIntent = shadowOf(prefs).nextStartedActivityForResult.intent
        assertEquals(PassCodeActivity.MODE_VERIFY, offIntent.getIntExtra(PassCodeActivity.EXTRA_MODE, -1))
        shadowOf(prefs).receiveResult(offIntent, Activity.RESULT_OK, null)
        assertFalse(switch.isChecked)
        assertFalse(PassCodeSettings.getPassCodeEnable())
    }

    @Test
    fun comingBackAfterTheExpirationAsksAndBeforeItDoesNot() {
        enablePassCode("60")
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // The first start asks.
        assertEquals(PassCodeActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        PassCodeObserver.getInstance().unlock()

        assertNull(backAndForth(controller, 59))
        assertEquals(PassCodeActivity::class.java.name, backAndForth(controller, 60)!!.component!!.className)
        PassCodeObserver.getInstance().unlock()

        PassCodeObserver.getInstance().setSkipPassCode(true)
        assertNull(backAndForth(controller, 600))
        assertFalse(PassCodeObserver.getInstance().skipPassCode)
    }

    @Test
    fun immediateExpirationAsksOnEveryReturn() {
        enablePassCode("0")
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(controller.get()).nextStartedActivity
        PassCodeObserver.getInstance().unlock()
        assertNotNull(backAndForth(controller, 0))
    }

    @Test
    fun aScreenThatAsksForResultGetsTheLockAtOnceAndLeavingItClosesTheScreen() {
        enablePassCode("1800")
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(controller.get()).nextStartedActivity
        PassCodeObserver.getInstance().unlock()

        PassCodeObserver.getInstance().setStartPassCodeForResult(true)
        controller.pause().resume()
        val forResult = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(PassCodeActivity::class.java.name, forResult.intent.component!!.className)

        val lock = Robolectric.buildActivity(PassCodeActivity::class.java, forResult.intent)
        shadowOf(lock.get()).setCallingActivity(controller.get().componentName)
        lock.setup().get().onBackPressedDispatcher.onBackPressed()
        assertTrue(lock.get().isFinishing)
        assertTrue(PassCodeObserver.getInstance().shouldShowPassCode)
    }

    companion object {
        private val NUMBERS = intArrayOf(R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9)
    }
}
