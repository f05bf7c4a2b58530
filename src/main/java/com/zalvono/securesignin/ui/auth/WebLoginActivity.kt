/*
 * Hosts one step of a sign-in flow in a single fragment container, chosen by the step extra: web
 * login by default or when the extra is missing, account type for any other value. It watches the
 * view model's result code. When the sign-in check passes it starts the web login; any other
 * positive code finishes the activity with that code as its result. Back and the close button
 * first let the view model cancel an ongoing login. Results from the code capture screen either
 * finish this screen or are passed to the view model as a data URI.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.core.ActivityExt.checkAllowScreenCapture
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity
import com.zalvono.sylibx.codeauth.ui.databinding.ActivityCodeAuthBinding

class WebLoginActivity : AuthBaseActivity() {

    companion object {
        /**
         * Intent extra key. A missing value or STEP_WEB_LOGIN shows web login; any other string
         * shows account type.
         */
        const val KEY_STEP = "step"
        const val STEP_WEB_LOGIN = "web_login"
        const val STEP_ACCOUNT_TYPE = "account_type"

        const val REQUEST_SIGN_IN = 8224
        const val RESULT_OK = 8208
    }

    private val viewModel: WebLoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkAllowScreenCapture()

        val binding =
            DataBindingUtil.setContentView<ActivityCodeAuthBinding>(this, R.layout.activity_code_auth)
        binding.lifecycleOwner = this
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        val fragment = when (intent.getStringExtra(KEY_STEP)) {
            STEP_WEB_LOGIN, null -> WebLoginFragment.newInstance()
            else -> {
                setTitle(R.string.account_type_title)
                AccountTypeFragment.newInstance()
            }
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment, fragment)
                .commit()

        viewModel.resultCode.observe(this) {
            when (it) {
                WebLoginViewModel.RESULT_SIGN_IN_CHECK_OK -> {
                    // Launch errors are published through the view model's exception instead of
                    // escaping the observer, and processing is cleared in both cases.
                    try {
                        viewModel.launchWebLogin(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        viewModel.exception.value = e
                    }
                    viewModel.isProcessing.value = false
                }
                else -> if (it > 0) {
                    setResult(it)
                    finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // When cancelLogin returns true the activity stays open; super is called either way.
            if (!viewModel.cancelLogin()) {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (viewModel.cancelLogin()) {
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matching is by result code alone: an added or updated auth finishes this screen with the
        // same code.
        when (resultCode) {
            CodeCaptureActivity.RESULT_AUTH_ADDED,
            CodeCaptureActivity.RESULT_AUTH_UPDATED -> {
                setResult(resultCode)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Called for every result, including after finish and with null data.
        viewModel.authByCode(data?.data)
    }
}
