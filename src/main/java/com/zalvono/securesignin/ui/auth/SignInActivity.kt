/*
 * Hosts the sign-in screen with an up-enabled toolbar and routes both up and back navigation
 * through SignInViewModel. Each of them first asks the view model to cancel an ongoing login, and
 * the activity closes only when cancelLogin returns false.
 */
package com.zalvono.securesignin.ui.auth

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.R
import com.zalvono.securesignin.ui.AuthBaseActivity

class SignInActivity : AuthBaseActivity() {
    companion object {
        /**
         * These are custom codes, and this RESULT_OK is a different value from Activity.RESULT_OK.
         */
        const val RESULT_OK = 8208
        const val REQUEST_SIGN_IN = 8224
    }

    private lateinit var viewModel: SignInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProvider(this).get(SignInViewModel::class.java)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (!viewModel.cancelLogin()) {
                    finish()
                }
            }
        }
        // The super call still runs after the up button has been handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (!viewModel.cancelLogin()) {
            super.onBackPressed()
        }
    }
}
