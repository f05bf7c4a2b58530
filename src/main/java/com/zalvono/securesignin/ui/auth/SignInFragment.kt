/*
 * Runs the sign-in screen. It checks the address and account fields, then passes the sign-in to a
 * SignInViewModel shared with the host activity, and reacts to that model's resultCode and
 * exception LiveData. A positive result code finishes the activity. Exceptions lead to one of
 * three things: an OTP prompt that resubmits with the code, a certificate trust dialog whose trust
 * choice retries by re-clicking sign-in, or an app-update dialog. Extras on the launching intent
 * prefill the fields and mark the flow as re-authentication.
 */
package com.zalvono.securesignin.ui.auth

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.FragmentSignInBinding
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.ui.AddressUtil
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.InputOtpDialogFragment
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateUntrustedException
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException

class SignInFragment : Fragment() {

    /**
     * Read from the launching intent's extras. They are pushed into the view model only on a fresh
     * start, never after recreation.
     */
    private var address: String? = null
    private var account: String? = null

    private lateinit var binding: FragmentSignInBinding
    private lateinit var viewModel: SignInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and the info item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sign_in, container, false)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.code_capture_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The info item opens help and still falls through to super. Its return value is returned
        // for every item.
        if (item.itemId == R.id.info) {
            activity?.let { activity ->
                MainActivity.startHelpActivity(activity)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping the model to the activity lets it survive configuration changes and be shared.
        // The non-null assertion throws if the fragment is detached here.
        viewModel = ViewModelProvider(activity!!).get(SignInViewModel::class.java)
        viewModel.resultCode.observe(viewLifecycleOwner, Observer {
            // Only a positive code closes the activity with that code as its result. Zero or
            // negative values are ignored.
            if (it > 0) {
                activity?.let { activity ->
                    activity.setResult(it)
                    activity.finish()
                }
            }
        })
        activity?.intent?.extras?.let {
            address = it.getString(KEY_ADDRESS)
            account = it.getString(KEY_ACCOUNT)

            // After recreation the retained view model already holds the user's edits, so intent
            // values must not overwrite them.
            if (savedInstanceState == null) {
                viewModel.address.set(address)
                viewModel.account.set(account)
            }
            // Any extras bundle sets this, even one missing both keys.
            viewModel.isReAuthenticating = true
        }

        binding.viewModel = viewModel

        // The click reaches the view model only after every field check passes.
        binding.signIn.setOnClickListener {
            if (!validate()) return@setOnClickListener
            viewModel.signInClick(it)
        }

        viewModel.exception.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                handException(it)
            }
        })
    }


    private fun validate() : Boolean {
        val addressStr = binding.address.text?.toString() ?: ""
        if (TextUtils.isEmpty(addressStr)) {
            binding.address.apply {
                error = getString(R.string.error_cannot_be_empty)
                requestFocus()
            }
            return false
        }

        // Only whether this returns null is used. The composed URL itself is discarded.
        val url = SynoURL.composeValidURL(
            addressStr,
            true,
            Constant.DSM_HTTP_PORT,
            Constant.DSM_HTTPS_PORT
        )

        if (url == null || !AddressUtil.isValidAddress(addressStr)) {
            binding.address.apply {
                error = getString(R.string.sign_in_error_address_invalid)
                requestFocus()
            }
            return false
        }

        if (URLUtil.isHttpUrl(addressStr)) {
            binding.address.apply {
                error = getString(R.string.sign_in_error_https_only)
                requestFocus()
            }
            return false
        }

        // Private addresses are rejected only when the app configuration disallows them.
        if (!AppConfig.allowPrivateIp) {
            if (AddressUtil.isPrivateIp(addressStr)) {
                binding.address.apply {
                    error = getString(R.string.sign_in_error_private_ip)
                    requestFocus()
                }
                return false
            }
        }

        if (TextUtils.isEmpty(binding.account.text?.toString())) {
            binding.account.apply {
                error = getString(R.string.error_cannot_be_empty)
                requestFocus()
            }
            return false
        }

        return true
    }

    /**
     * Returns early when detached. Exceptions that match no branch are ignored without feedback.
     */
    private fun handException(ex: Exception) {
        val activity = this.activity ?: return

        if (ex is WebApiException &&
            (ex.webApiErrorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE || ex.webApiErrorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_INVALID)
        ) {
            // REQUIRE chooses the first-input title, and INVALID chooses the incorrect-code title.
            promptOTPCode(ex.webApiErrorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_OTP_REQUIRE)

        } else if (ex is CertificateHostNotMatchException || ex is CertificateUntrustedException) {
            CertificateUtil.handleCertificateError(
                ex,
                activity,
                object : AbstractCertificateUtil.CallBack {
                    override fun trust() {
                        // Replaying the click reruns validate and then signInClick without an OTP.
                        binding.signIn.performClick()
                    }

                    override fun unTrust() {
                        //do nothing
                    }
                },
                CertificationManagerActivity::class.java
            )

        } else if (ex is AuthInfoWebApi.AppVersionNotSupportException) {
            showAppUpdateDialog()
        }
    }

    private fun promptOTPCode(isFirstInput: Boolean) {
        // parentFragmentManager throws when the fragment is not added, so the prompt is skipped
        // instead.
        if (!isAdded) {
            return
        }

        val fm = parentFragmentManager
        val fragment = InputOtpDialogFragment().apply {
            // The dialog cannot be dismissed by back or an outside tap, so the user must submit a
            // code.
            isCancelable = false
            setInputType(InputType.TYPE_CLASS_NUMBER)
            setMaxTextLength(Constant.OTP_CODE_MAX_LENGTH)
            val title = if (isFirstInput) this@SignInFragment.getString(R.string.error__login__otp_required)
            else this@SignInFragment.getString(R.string.error__login__otp_incorrect__action)
            setTitle(title)
            setInputListener(object : InputDialogFragment.OnTextInputListener {
                override fun onTextInput(content: String) {
                    // Re-sends the same sign-in with the entered code as the second argument.
                    viewModel.signInClick(binding.signIn, content)
                }
            })
            setValidator(object : InputDialogFragment.OnTextInputValidator {
                override fun onValidate(editText: EditText?): Boolean {
                    // A null field or null text passes. Only present but empty text is rejected.
                    if (editText?.text != null) {
                        if (editText.text!!.isEmpty()) {
                            editText.error = getString(R.string.error__login__otp_required__action)
                            return false
                        }
                    }
                    return true
                }
            })
        }
        fragment.show(fm, null)
    }

    private fun showAppUpdateDialog() {

        val activity = this.activity ?: return
        // Both placeholders in the template text are replaced with the app and device names.
        val desc = getString(R.string.app_update_desc)
            .replace("_APPNAME_", getString(R.string.app_name))
            .replace("_DISKSTATION_", getString(R.string.diskstation))
        AlertDialog.Builder(activity)
            .setTitle(getString(R.string.app_update_title))
            .setMessage(desc)
            .setCancelable(false)
            .setPositiveButton(
                R.string.app_update_now,
                DialogInterface.OnClickListener { dialog, which ->

                    try {
                        // Opens the store page for this package. If no app handles the market URI,
                        // the exception is caught and nothing further happens.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.packageName)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            )
            .setNegativeButton(R.string.common_cancel, null)
            .create()
            .show()
    }

    companion object {
        /**
         * These keys are read from the activity's intent extras in onActivityCreated, not from
         * fragment arguments.
         */
        const val KEY_ADDRESS = "address"
        const val KEY_ACCOUNT = "account"
        /**
         * Sets no arguments, since prefill values come from the host activity's intent.
         */
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }

    }
}
