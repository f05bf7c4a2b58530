/*
 * Offers the sign-in account types and starts the chosen flow through webLoginViewModel. Its
 * isProcessing value drives a loading dialog: true shows it and false dismisses it. Before a new
 * dialog is made, one is looked up by tag in the parent fragment manager. This way a dialog that
 * survived a configuration change is reused rather than stacked.
 */
package com.zalvono.securesignin.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.zalvono.securesignin.AppConfig
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.FragmentAccountTypeBinding
import com.zalvono.securesignin.ui.LoadingDialogFragment

class AccountTypeFragment : WebLoginableFragment() {

    companion object {
        private const val TAG_LOADING_DIALOG = "account_type_loading_dialog"

        fun newInstance(): AccountTypeFragment = AccountTypeFragment()
    }

    private lateinit var binding: FragmentAccountTypeBinding
    private var loadingDialog: LoadingDialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentAccountTypeBinding>(inflater, R.layout.fragment_account_type, container, false)
        this.binding = binding
        binding.lifecycleOwner = viewLifecycleOwner

        // Starts the separate sign-in activity instead of a web login.
        binding.typeDsm.item.setOnClickListener { view: View? ->
            MainActivity.startSignInActivity(requireActivity())
        }
        binding.typeSynologyAccount.item.setOnClickListener { view: View? ->
            webLoginViewModel.address.set(AppConfig.accountSite)
            webLoginViewModel.setLoginToSynologyCloudService(true)
            webLoginViewModel.loginCheck(view)
        }
        binding.typeC2.item.setOnClickListener { view: View? ->
            webLoginViewModel.setLoginToSynologyCloudService(true)
            webLoginViewModel.startC2Login(view)
        }
        // Hidden right after its handler is attached, so this option is not shown on the screen.
        binding.typeC2.item.visibility = View.GONE

        webLoginViewModel.isProcessing.observe(viewLifecycleOwner) { isProcessing ->
            if (isProcessing!!) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        return binding.root
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = parentFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }
        // Already added, so nothing to do.
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            return
        }

        if (loadingDialog == null) {
            // The loading text is stored before show, so onCreateDialog puts it into the layout.
            loadingDialog = LoadingDialogFragment().apply {
                setMessage(this@AccountTypeFragment.getString(R.string.loading))
            }
        }
        loadingDialog?.show(parentFragmentManager, TAG_LOADING_DIALOG)
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = parentFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }
        // Allows dismissing after state has been saved, when a normal dismiss would throw. If no
        // dialog exists, nothing happens.
        loadingDialog?.dismissAllowingStateLoss()
    }
}
