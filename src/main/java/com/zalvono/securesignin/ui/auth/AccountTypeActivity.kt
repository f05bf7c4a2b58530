/*
 * Hosts AccountTypeFragment and closes once a sign-in path finishes. It finishes with a result in
 * two cases: when the view model's resultCode turns positive, or when CodeCaptureActivity returns
 * an added or updated auth result. Back and the close button first ask the view model to cancel a
 * running login, and only leave if nothing was cancelled.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.databinding.ActivityAccountTypeBinding
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.capture.CodeCaptureActivity

class AccountTypeActivity : AuthBaseActivity() {

    companion object {
        const val REQUEST_ACCOUNT_TYPE = 0x3010
    }

    private val viewModel: WebLoginableViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(ActivityExt) { checkAllowScreenCapture() }
        val binding = DataBindingUtil.setContentView<ActivityAccountTypeBinding>(this, R.layout.activity_account_type)
        binding.lifecycleOwner = this
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        InsetUtil.addInsetsPadding(binding.root)

        setTitle(R.string.account_type_title)

        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so it is not replaced by a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment, AccountTypeFragment.newInstance())
                .commit()
        }

        // A null code would throw here. Zero or negative codes are ignored, so the activity stays
        // open.
        viewModel.resultCode.observe(this) { resultCode: Int? ->
            if (resultCode!! > 0) {
                setResult(resultCode)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // True means a running login was cancelled and the screen stays open. False means
            // there was nothing to cancel, so the activity finishes.
            val isCanceled = viewModel.cancelLogin()
            if (!isCanceled) {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (viewModel.cancelLogin()) return
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked. Any child activity returning one of these two codes
        // ends this screen with that same code.
        if (resultCode == CodeCaptureActivity.RESULT_AUTH_ADDED || resultCode == CodeCaptureActivity.RESULT_AUTH_UPDATED) {
            setResult(resultCode)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
