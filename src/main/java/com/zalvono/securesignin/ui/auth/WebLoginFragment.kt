/*
 * A sign-in screen that collects a server address, checks it locally, then passes it to the
 * activity-scoped view model's loginCheck; failures come back through handleException, which turns
 * known exception types into dialogs. onCreateView must run before onActivityCreated, since the
 * binding it creates is used there to prefill the form from intent extras and to wire the sign-in
 * button and address watcher. Every sign-in attempt passes through validate first, and accepting
 * an untrusted certificate replays the button click, so validation and the login check run again
 * with the same address.
 */
package com.zalvono.securesignin.ui.auth

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.capture.AccountCodeParser
import com.zalvono.securesignin.core.ActivityExt.showAppUpdateDialog
import com.zalvono.securesignin.core.FragmentExt.showAlertDialog
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import com.zalvono.sylibx.codeauth.ui.databinding.FragmentCodeAuthBinding
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

class WebLoginFragment : WebLoginableFragment() {

    private lateinit var binding: FragmentCodeAuthBinding
    // The form is bound to the activity's WebLoginViewModel, a CodeAuthViewModel; the inherited
    // webLoginViewModel is a WebLoginableViewModel, which the layout cannot take.
    private val viewModel: WebLoginViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the help item does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_code_auth, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.code_capture_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Help opens only while the fragment is attached to an activity; the result still
            // comes from super, so this branch does not consume the item.
            item.itemId == R.id.info -> activity?.let {
                MainActivity.startHelpActivity(it)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Address or account extras are present only when the hosting intent supplied them. That is treated as
        // re-authentication: address and account are prefilled and reAuthenticating is set.
        activity?.intent?.extras?.takeIf { it.containsKey(KEY_ADDRESS) || it.containsKey(KEY_ACCOUNT) }?.let {
            val address = it.getString(KEY_ADDRESS)
            val account = it.getString(KEY_ACCOUNT)

            viewModel.address.set(address)
            viewModel.account.set(account)
            viewModel.isReAuthenticating = true
        }

        // Reassigned on every activity creation, so a recreated view binds to the same
        // activity-scoped view model and keeps entered values.
        binding.viewModel = viewModel
        binding.signIn.setOnClickListener {
            if (validate()) {
                // The view model is shared across the activity, so this flag is reset before every
                // check rather than keeping a value set elsewhere.
                viewModel.isLoginToSynologyAccount = false
                viewModel.loginCheck(it)
            }
        }

        binding.address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Clears any message set by validate as soon as the text changes, so a stale error
                // does not stay on screen.
                binding.addressLayout.error = null
            }
        })
    }

    /**
     * Checks run in order and stop at the first failure, which sets the field error and focus and
     * returns false. Null text becomes empty and hits the first rule; an address that passes
     * isValidAddress but is a plain http URL is stopped by the https-only rule.
     */
    private fun validate(): Boolean {
        val address: String = binding.address.text?.toString() ?: ""

        when {
            TextUtils.isEmpty(address) -> {
                binding.addressLayout.error = getString(R.string.error_cannot_be_empty)
                binding.addressLayout.requestFocus()
                return false
            }
            !AddressUtil.isValidAddress(address) -> {
                binding.addressLayout.error = getString(R.string.sign_in_error_address_invalid)
                binding.addressLayout.requestFocus()
                return false
            }
            URLUtil.isHttpUrl(address) -> {
                binding.addressLayout.error = getString(R.string.sign_in_error_https_only)
                binding.addressLayout.requestFocus()
                return false
            }
            AddressUtil.isPrivateIp(address) -> {
                binding.addressLayout.error = getString(R.string.sign_in_error_private_ip)
                binding.addressLayout.requestFocus()
                return false
            }
        }

        return true
    }

    /**
     * Only the listed types get specific handling; any other exception goes to the base class.
     */
    override fun handleException(e: Exception) {
        when (e) {
            is AuthInfoWebApi.AppVersionNotSupportException -> requireActivity().showAppUpdateDialog(true)
            is SSLHandshakeException, is SSLPeerUnverifiedException -> {
                CertificateUtil.handleCertificateError(e, requireActivity(), object : AbstractCertificateUtil.CallBack {
                    override fun trust() {
                        // Trusting the certificate replays the button click, so validate and
                        // loginCheck run again.
                        binding.signIn.performClick()
                    }

                    // Declining leaves the form as it is with no further action.
                    override fun unTrust() {}
                }, CertificationManagerActivity::class.java)
            }
            is ActivityNotFoundException -> showAlertDialog(R.string.sign_in_error_no_browser, R.string.error_no_browser_found)
            is AccountCodeParser.NeedUpdateDSMException -> showAlertDialog(R.string.error_dsm_version_needs_update, R.string.error_dsm_version_needs_update_title)
            is AuthInfoWebApi.PkgNotEnableException -> showAlertDialog(R.string.error_synology_account_not_login, R.string.error)
            else -> super.handleException(e)
        }
    }

    companion object {
        /**
         * These are the extra names read from the activity intent in onActivityCreated; either one
         * being present marks re-authentication.
         */
        const val KEY_ADDRESS = "address"
        const val KEY_ACCOUNT = "account"

        /**
         * Takes no arguments; prefilled values come from the activity intent, not fragment
         * arguments.
         */
        fun newInstance(): WebLoginFragment {
            return WebLoginFragment()
        }
    }
}
