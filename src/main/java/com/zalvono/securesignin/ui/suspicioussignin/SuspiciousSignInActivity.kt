/*
 * Shows a warning about a suspicious sign-in, built from a parcelable detail object passed in the
 * launching intent. The detail fills the title, the description and the info rows. If its
 * authenticator id matches a stored auth entry whose service is DSM, and the intent's format
 * version is at least 1, a change-password button is offered. The view model drives that flow: a
 * failure goes to handleChangePasswordFail, and a returned URI opens ChangePasswordActivity. A
 * local broadcast receiver is registered at the end of onCreate and unregistered in onDestroy; it
 * closes the screen when a "pwchanged" broadcast arrives.
 */
package com.zalvono.securesignin.ui.suspicioussignin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthModel.Status
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.databinding.ActivitySuspiciousSignInBinding
import com.zalvono.securesignin.sns.SuspiciousSignInDetailVo
import com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil
import com.zalvono.securesignin.ui.LinkTextUtil
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

class SuspiciousSignInActivity : AuthBaseActivity() {
    companion object {
        const val KEY_SIGN_IN_INFO = "sign_in_vo"
        const val KEY_FORMAT_VERSION = "format_version"

        /**
         * SSL peer-verification and handshake errors go to the certificate handler. Its trust
         * callback calls onChangePasswordClick again with the same authModel, and its untrust
         * callback does nothing. Every other exception ends in an alert dialog titled with the
         * error string.
         */
        fun handleChangePasswordFail(activity: AuthBaseActivity, viewModel: SuspiciousSignInViewModel, authModel: AuthModel, e: Exception) {
            if (e is SSLPeerUnverifiedException || e is SSLHandshakeException) {
                CertificateUtil.handleCertificateError(
                    e,
                    activity,
                    object : AbstractCertificateUtil.CallBack {
                        override fun trust() {
                            viewModel.onChangePasswordClick(authModel)
                        }

                        override fun unTrust() {}
                    },
                    CertificationManagerActivity::class.java
                )
                // Returning here keeps a certificate error from also raising the alert below.
                return
            }

            // An AppWebApiException supplies its own message. A network-unreachable error and any
            // other exception both map to the same offline string.
            val message = when {
                e is AppWebApiException -> {
                    e.getMessage(activity)
                }

                NetworkExceptionUtil.isNetworkUnreachableException(e) -> {
                    activity.getString(R.string.error_connect_fail_offline)
                }

                else -> {
                    activity.getString(R.string.error_connect_fail_offline)
                }
            }
            // ActivityExt is the receiver scope here so that showAlertDialog can be called on the
            // activity.
            with(ActivityExt) {
                activity.showAlertDialog(
                    message,
                    activity.getString(R.string.error)
                )
            }
        }
    }

    private lateinit var binding: ActivitySuspiciousSignInBinding
    private lateinit var viewModel: SuspiciousSignInViewModel

    /**
     * Ignores the broadcast's contents and just finishes the activity. It only receives while
     * registered, from the end of onCreate until onDestroy.
     */
    private val isPasswordChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_suspicious_sign_in)
        binding.lifecycleOwner = this

        // On API levels below VANILLA_ICE_CREAM, the status bar background is painted with the
        // primary color. On newer levels these deprecated window calls are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("DEPRECATION")
            window.statusBarColor = ContextCompat.getColor(window.context, R.color.primaryColor)
        }

        // Pads the title below the top system inset, with an extra 10 passed to the helper. The
        // scroll view is padded against the side insets.
        InsetUtil.updateTopInsetsPadding(binding.notificationTitle, 10)
        InsetUtil.updateInsetsPaddingHorizontally(binding.scrollView)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close)
        }

        viewModel = ViewModelProvider(this).get(SuspiciousSignInViewModel::class.java)

        binding.viewModel = viewModel

        // Below TIRAMISU, the untyped getParcelableExtra is used, after setting the detail class's
        // class loader so the parcel can be unmarshalled. From TIRAMISU on, the typed overload is
        // used instead.
        val signInInfo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            this.intent.setExtrasClassLoader(SuspiciousSignInDetailVo::class.java.classLoader)
            intent.getParcelableExtra(KEY_SIGN_IN_INFO) as SuspiciousSignInDetailVo?
        } else {
            intent.getParcelableExtra(KEY_SIGN_IN_INFO, SuspiciousSignInDetailVo::class.java)
        }
        // Without a detail, the text views keep their layout content and no change-password wiring
        // is done. The links below are still built.
        if (signInInfo != null) {
            val isForSA = signInInfo.isSA == true
            viewModel.isForSynologyAccount.set(isForSA)
            // A missing isLogined counts as true and selects the logged-in wording. In every text
            // choice, isForSA is checked first and wins over isLogined.
            val isLogined = signInInfo.isLogined ?: true

            // dialog title
            binding.notificationTitle.setText(
                getString(
                    if (isForSA) R.string.abnormal_login_sa_title else if (isLogined) R.string.abnormal_login_title else R.string.abnormal_login_attempt_title
                )
            )

            // dialog description
            binding.notificationDesc.text = if (signInInfo.os.isEmpty() || signInInfo.browser.isEmpty()) {
                // If either os or browser is empty, the no_agent string is used and only
                // %HOSTNAME% is replaced. Otherwise %BROWSER% and %OS% are substituted as well.
                getString(
                    if (isForSA) R.string.abnormal_login_sa_desc_no_agent else if (isLogined) R.string.abnormal_login_desc_no_agent else R.string.abnormal_login_attempt_desc_no_agent
                ).replace("%HOSTNAME%", signInInfo.hostname)
            } else {
                getString(
                    if (isForSA) R.string.abnormal_login_sa_desc else if (isLogined) R.string.abnormal_login_desc else R.string.abnormal_login_attempt_desc
                ).replace("%HOSTNAME%", signInInfo.hostname)
                    .replace("%BROWSER%", signInInfo.browser)
                    .replace("%OS%", signInInfo.os)
            }

            // dialog info
            binding.notificationInfo.run {
                accountText.text = signInInfo.account
                // Four lines joined by newlines: the time string, IP, country and browser.
                agentDetailText.text = String.format(
                    (signInInfo.getTimeString() + "\n" +
                            signInInfo.ip + "\n" +
                            signInInfo.country + "\n" +
                            signInInfo.browser)
                )
                // An empty os hides the agent row entirely instead of showing a blank one.
                if (signInInfo.os.isNotEmpty()) {
                    agentText.text = signInInfo.os
                } else {
                    agentText.visibility = View.GONE
                }
                serverText.text = signInInfo.hostname

                // The NAS-only part of the info block is hidden for the SA case.
                if (isForSA) {
                    binding.notificationInfo.nasOnlyPart.visibility = View.GONE
                }
            }

            // Takes the first stored entry with the same authenticator id, skipping entries in
            // JUST_RESTORED or NO_PERMISSION status. The result is null if none qualifies.
            val authModel = AuthRepository.dataOrThrow.find {
                signInInfo.authenticatorId == it.authenticatorId &&
                        it.status != Status.JUST_RESTORED && it.status != Status.NO_PERMISSION
            }

            // getInt gives 0 for a missing key, and null extras fall back to false. So a version
            // of 0 or no version shows no button, while a version of 1 or higher allows it.
            val supportChangePassword = authModel?.service == AuthService.DSM &&
                    (intent.extras?.getInt(KEY_FORMAT_VERSION)?.let { it >= 1 } ?: false)
            // dialog detail 2
            if (authModel != null && supportChangePassword) {
                binding.notificationUnknownTitle.setText(R.string.abnormal_login_change_password_title)
                binding.btnChangePassword.visibility = View.VISIBLE
                binding.btnValidateLogin.visibility = View.VISIBLE
                binding.notificationUnknownDesc.visibility = View.GONE

                binding.btnChangePassword.setOnClickListener {
                    viewModel.onChangePasswordClick(authModel)
                }
                binding.btnValidateLogin.setOnClickListener {
                    finish()
                }

                // These observers exist only in the supported branch and are bound to this
                // activity's lifecycle. A null exception is ignored.
                viewModel.exception.observe(this) {
                    if (it != null) {
                        handleChangePasswordFail(this@SuspiciousSignInActivity, viewModel, authModel, it)
                    }
                }

                // Each non-null URI starts ChangePasswordActivity. The intent carries the
                // suspicious flag, the authenticator id and the URI.
                viewModel.changePasswordUri.observe(this) {
                    if (it != null) {
                        val intent = Intent(this@SuspiciousSignInActivity, ChangePasswordActivity::class.java)
                        intent.putExtra("is_suspicious", true)
                        intent.putExtra("authenticator_id", signInInfo.authenticatorId)
                        intent.putExtra("uri", it)
                        startActivity(intent)
                    }
                }
            } else {
                // In this case the button pair is hidden and the description with the help link is
                // shown instead.
                binding.btnChangePassword.visibility = View.GONE
                binding.btnValidateLogin.visibility = View.GONE
                binding.notificationUnknownDesc.visibility = View.VISIBLE
            }
        }

        // The flag is read back from the view model and compared with true, so an unset value
        // counts as false. That covers the case where no detail was passed.
        val isForSA = viewModel.isForSynologyAccount.get() == true
        // The link in the unrecognized-login description opens one of two web pages in a viewer,
        // chosen by isForSA.
        LinkTextUtil.buildLinkBySpannableString(
            binding.notificationUnknownDesc,
            getString(R.string.abnormal_login_cant_recognize_desc)
        ) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = if (isForSA) Uri.parse("https://short.vendor.example/sasecurity")
            else Uri.parse("https://www.vendor.example/knowledgebase/What_can_I_do_if_someone_logged_in_using_my_account")
            startActivity(intent)
        }

        LinkTextUtil.buildLinkBySpannableString(
            binding.notificationTips,
            getString(if (isForSA) R.string.abnormal_login_sa_tips else R.string.abnormal_login_tips)
        ) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://www.vendor.example/knowledgebase/Why_am_I_informed_of_new_login_activities")
            startActivity(intent)
        }

        // Registered last, so the receiver is active only once the screen is fully set up.
        // onDestroy must keep the matching unregister.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(isPasswordChangedReceiver, IntentFilter("pwchanged"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home/up arrow, shown as a close icon, finishes the screen. The item is still passed
        // to super, and super's result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver from the same LocalBroadcastManager instance it was registered
        // with in onCreate.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(isPasswordChangedReceiver)
    }
}
