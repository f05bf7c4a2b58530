package com.zalvono.securesignin.ui.otp

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.ActivityOtpAddBinding
import com.zalvono.securesignin.ui.AuthBaseActivity

/**
 * Adds an OTP entry by typed key. Started for result (request 20512); returns 20496 added,
 * 20497 duplicated or 20498 updated, or RESULT_CANCELED on back.
 */
class OtpAddActivity : AuthBaseActivity() {
    private lateinit var binding: ActivityOtpAddBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_otp_add)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.otp_add)
            setDisplayHomeAsUpEnabled(true)
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment, OtpAddFragment())
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
