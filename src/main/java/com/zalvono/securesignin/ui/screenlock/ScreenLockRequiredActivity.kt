/*
 * Shows a screen asking the user to set a device screen lock, with its title and description
 * chosen from a state passed in the launching intent. onCreate builds the view through
 * initMainView, which wires the buttons and sets the first text. onResume then checks whether the
 * device is secure, swaps which button shows, and switches to the "just set" text once a lock
 * exists. The continue button's visibility doubles as the record of that check: launchHomeScreen
 * returns RESULT_OK only while it is visible.
 */
package com.zalvono.securesignin.ui.screenlock

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.zalvono.securesignin.R
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.ui.AuthBaseActivity

/**
 * Guide users to set device screen lock.
 *
 */
class ScreenLockRequiredActivity : AuthBaseActivity() {

    private var titleText: TextView? = null
    private var descText: TextView? = null
    private var continueBtnView: TextView? = null
    private var settingBtnView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = initMainView()
        setContentView(view)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        // The close icon appears only when the caller passed cancellable as true; otherwise the
        // user leaves only through continue, or back once a lock is set.
        if (actionBar != null && isCancellable) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close)
        }
    }

    private fun initMainView(): View {
        val view = View.inflate(this, R.layout.activity_screenlock_required, null)

        continueBtnView = view.findViewById<TextView>(R.id.btn_continue)?.also {
            it.setOnClickListener { launchHomeScreen() }
        }

        settingBtnView = view.findViewById<TextView>(R.id.btn_setting)?.also {
            it.setOnClickListener { ScreenLockUtil.goToScreenLockSetting(this) }
        }

        titleText = view.findViewById(R.id.title_text)
        descText = view.findViewById(R.id.desc_text)
        // Sets the text from the intent's state first; onResume may later override it with
        // STATE_JUST_SET.
        updateViewByState(state)

        view.findViewById<ImageView>(R.id.figure)?.setImageResource(R.drawable.tutorial_screenlock)

        return view
    }

    private fun updateViewByState(state: Int) {
        val titleRes: Int
        val descRes: Int

        // For example, state 1 gives the first-time title, while 2 or any unknown value such as 0
        // gives the generic title; both use the same description.
        when (state) {
            STATE_FIRST_TIME_UNSET -> {
                titleRes = R.string.screen_lock_required_first_time_title
                descRes = R.string.screen_lock_required_desc
            }

            STATE_JUST_SET -> {
                titleRes = R.string.screen_lock_required_set_finish_title
                descRes = R.string.screen_lock_required_set_finish_desc
            }

            else -> {
                titleRes = R.string.screen_lock_required_title
                descRes = R.string.screen_lock_required_desc
            }
        }

        titleText?.setText(titleRes)
        descText?.setText(descRes)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity, yet super still receives the item.
        if (item.itemId == android.R.id.home) {
            launchHomeScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back only leaves when cancellable or once the screen lock is set
        if (isCancellable || continueBtnView?.isVisible == true) {
            launchHomeScreen()
        }
    }

    private fun launchHomeScreen() {
        // Continue is visible only after onResume found a secure device, so the result tells the
        // caller whether a lock is now set; the launching intent goes back as result data.
        val resultCode = if (continueBtnView?.isVisible == true) {
            Activity.RESULT_OK
        } else {
            Activity.RESULT_CANCELED
        }
        setResult(resultCode, intent)
        finish()
    }

    private val isCancellable: Boolean
        get() = intent.extras?.getBoolean(KEY_IS_CANCELLABLE, false) == true

    private val state: Int
        get() = intent?.extras?.getInt(KEY_STATE) ?: STATE_DETECTED_UNSET

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the settings screen, so the buttons
        // follow the lock status; isInvisible keeps each hidden button's layout space.
        if (ScreenLockUtil.isDeviceSecure(this)) {
            continueBtnView?.isVisible = true
            settingBtnView?.isInvisible = true
            updateViewByState(STATE_JUST_SET)
        } else {
            continueBtnView?.isInvisible = true
            settingBtnView?.isVisible = true
        }
    }

    companion object {
        const val STATE_DETECTED_UNSET = 2
        const val STATE_FIRST_TIME_UNSET = 1
        const val STATE_JUST_SET = 3

        const val REQUEST_SCREENLOCK_BEFORE_ADD = 80
        const val REQUEST_SCREENLOCK_BEFORE_RESTORE = 81

        // Key of intent's extra data
        const val KEY_IS_CANCELLABLE = "cancellable"
        const val KEY_STATE = "state"
        const val KEY_FROM = "from"
    }
}
