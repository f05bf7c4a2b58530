package com.zalvono.securesignin.ui.otp

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import com.zalvono.securesignin.R
import com.zalvono.securesignin.ui.AuthBaseActivity

/**
 * Hosts OtpFragment outside MainActivity. OtpFragment reads the mode from this activity's intent:
 * "pick" (extra otp_mode, started for result by the sign-in OTP prompt) returns the tapped code;
 * "view" (the otp/view link) copies it. The link carries no extra, so the mode defaults to view.
 */
class OtpPickActivity : AuthBaseActivity() {
    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra(OtpFragment.KEY_MODE) == null) {
            intent.putExtra(OtpFragment.KEY_MODE, OtpFragment.OTP_MODE_VIEW)
        }
        container = FrameLayout(this).apply { id = R.id.otp_pick_container }
        setContentView(container)
        supportActionBar?.apply {
            setTitle(
                if (intent.getStringExtra(OtpFragment.KEY_MODE) == OtpFragment.OTP_MODE_PICK) R.string.otp_select_profile
                else R.string.lay_nav_otp
            )
            setDisplayHomeAsUpEnabled(true)
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, OtpFragment())
                .commit()
        }
    }

    fun showSnackBar(msg: String) {
        Snackbar.make(container as View, msg, Snackbar.LENGTH_SHORT).show()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
