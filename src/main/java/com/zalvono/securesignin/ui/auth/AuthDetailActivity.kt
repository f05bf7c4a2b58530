/*
 * Shows the detail screen for one authenticator, picked by the id passed in the launching intent.
 * That id is looked up in the repository data to get the model, which the detail and backup email
 * view models are built from. All three view models are bound into the data-bound layout. Row
 * clicks open the login log and backup email screens or start a password change, whose result
 * comes back through observed LiveData. A network callback is registered in onStart and removed in
 * onStop, and it feeds the detail view model's isNetworkUnavailable flag while the screen is
 * visible.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.zalvono.securesignin.InAPPReviewHelper
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.isConnectivityAvailable
import com.zalvono.securesignin.databinding.ActivityAuthDetailBinding
import com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.loginlog.LoginLogActivity
import com.zalvono.securesignin.ui.suspicioussignin.ChangePasswordActivity
import com.zalvono.securesignin.ui.suspicioussignin.SuspiciousSignInActivity

class AuthDetailActivity : AuthBaseActivity() {
    /**
     * Is null when the extra is absent, and the lookup in authModel then compares each entry's id
     * against null.
     */
    private val authenticatorId: String? by lazy { intent.getStringExtra(KEY_AUTHENTICATOR_ID) }
    private val triggerReview: Boolean by lazy {
        intent.getBooleanExtra(
            KEY_TRIGGER_REVIEW,
            false
        )
    }
    /**
     * Resolved on first access, which happens when a view model factory runs during onCreate. If
     * no entry has a matching id, first throws NoSuchElementException and the screen fails to
     * open.
     */
    private val authModel: AuthModel by lazy {
        AuthRepository.dataOrThrow.first { it.authenticatorId == authenticatorId }
    }

    private val viewModel: AuthDetailViewModel by viewModels {
        AuthDetailViewModel.Factory(application, authModel)
    }
    private val suspiciousSignInViewModel: SuspiciousSignInViewModel by viewModels()
    private val backupEmailViewModel: BackupEmailViewModel by viewModels {
        BackupEmailViewModel.Factory(application, authModel)
    }
    private val connectivityManager: ConnectivityManager by lazy {
        applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    /**
     * When several transport types are added, a network with any one of them matches, so Wi-Fi,
     * cellular and ethernet networks all trigger the callback.
     */
    private val networkRequest: NetworkRequest by lazy {
        NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        }.build()
    }
    private val networkCallback: ConnectivityManager.NetworkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            /**
             * postValue is used because these callbacks run off the main thread by default.
             */
            override fun onAvailable(network: Network) {
                viewModel.isNetworkUnavailable.postValue(false)
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
            }

            /**
             * Losing one network does not mean the device is offline, since another matching
             * network may still be up. So the flag is set from a fresh overall connectivity check
             * instead of being set to true directly.
             */
            override fun onLost(network: Network) {
                // Re-check connectivity after 1 sec
                Handler(Looper.getMainLooper()).postDelayed({
                    viewModel.isNetworkUnavailable.postValue(
                        !connectivityManager.isConnectivityAvailable()
                    )
                }, 1000)
            }

            override fun onUnavailable() {
                viewModel.isNetworkUnavailable.postValue(true)
            }
        }
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val startEmailActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            // A cancelled or failed result leaves the flag unchanged.
            authModel.isUserClickedEmail = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityAuthDetailBinding>(
            this,
            R.layout.activity_auth_detail
        ).apply {
            // Without a lifecycle owner, the LiveData-bound expressions in the layout would not
            // refresh.
            lifecycleOwner = this@AuthDetailActivity
            this.viewModel = this@AuthDetailActivity.viewModel
            this.suspiciousSignInViewModel = this@AuthDetailActivity.suspiciousSignInViewModel
            this.backupEmailViewModel = this@AuthDetailActivity.backupEmailViewModel
            InsetUtil.addInsetsPadding(scrollView)
        }

        // The brand text is only tinted when there is no avatar image to show instead.
        if (!viewModel.authItem.hasAvatar) {
            updateTextBgColor(binding.account.brandText)
        }

        binding.loginLog.itemWrapper.setOnClickListener {
            val intent = Intent(this, LoginLogActivity::class.java)
            intent.putExtra(KEY_AUTHENTICATOR_ID, authenticatorId)
            startActivity(intent)
        }

        binding.password.itemWrapper.setOnClickListener {
            suspiciousSignInViewModel.onChangePasswordClick(viewModel.authModel)
        }

        binding.backupEmail.itemWrapper.setOnClickListener {
            val intent = Intent(this, BackupEmailActivity::class.java)
            intent.putExtra(KEY_AUTHENTICATOR_ID, authenticatorId)
            startEmailActivityLauncher.launch(intent)
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }

        // This observer and the next one carry the two outcomes of onChangePasswordClick; null
        // values are skipped.
        suspiciousSignInViewModel.exception.observe(this) {
            if (it == null) return@observe
            SuspiciousSignInActivity.handleChangePasswordFail(
                this,
                suspiciousSignInViewModel,
                authModel,
                it
            )
        }

        suspiciousSignInViewModel.changePasswordUri.observe(this) {
            if (it == null) return@observe
            val intent = Intent(this, ChangePasswordActivity::class.java)
            // Marks this password change as started from the detail screen rather than from a
            // suspicious sign-in.
            intent.putExtra("is_suspicious", false)
            intent.putExtra("uri", it)
            intent.putExtra(KEY_AUTHENTICATOR_ID, authenticatorId)
            startActivity(intent)
        }

        viewModel.loadData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Reloading on each start lets the backup email row reflect changes made in
        // BackupEmailActivity after returning from it.
        backupEmailViewModel.loadData()
        try {
            // Paired with the unregister in onStop, so network updates only arrive while the
            // screen is visible.
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        } catch (e: Exception) {
        }

        // The extra stays in the intent, so this check runs on every start of this activity
        // instance.
        if (triggerReview) {
            InAPPReviewHelper.triggerByModifyPassword(this)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateTextBgColor(textView: TextView) {
        val colors = resources.obtainTypedArray(R.array.account_icon_bg_colors)
        val defaultColor = ContextCompat.getColor(this, R.color.codeColor1)
        // The colour id wraps around the palette size. For example, with colorId 7 and 5 colours,
        // index 2 is used. The default colour applies when that entry cannot be read as a colour.
        val color = colors.getColor(viewModel.authItem.colorId % colors.length(), defaultColor)
        textView.backgroundTintList = ColorStateList.valueOf(color)
        // The typed array must be recycled once its values have been read.
        colors.recycle()
    }

    companion object {
        /**
         * Extra key used both to read this screen's id and to pass it on to the login log, backup
         * email and change password screens.
         */
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        const val KEY_TRIGGER_REVIEW = "trigger_review"
    }
}
