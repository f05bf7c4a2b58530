package com.zalvono.sylibx.sycertificatemanager.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager

/**
 * The list of trusted certificates: those the servers present now ("in use") and the others.
 * When an address is given, only its certificate counts as in use.
 */
abstract class AbstractAllCertificateFragment : Fragment() {

    interface Callback {
        fun onShowCertificateInfo(item: CertificateItem, isTrusted: Boolean)
    }

    protected var callBack: Callback? = null

    private val userInputAddress: String?
        get() = arguments?.getString(ARG_USER_INPUT_ADDRESS)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callBack = context as? Callback
    }

    override fun onDetach() {
        callBack = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /** Reads the stored certificates again and shows them. */
    fun refresh() {
        val context = context ?: return
        CertificateStorageManager.init(context)
        val address = userInputAddress
        val (using, notUsing) = CertificateStorageManager.getTrustedCertificateItems().partition { item ->
            (address.isNullOrBlank() || item.address.equals(address, ignoreCase = true)) &&
                CertificateStorageManager.getCurrentUsedCertificateItem(item.address) == item
        }
        invalidateCertificateList(using, notUsing)
    }

    /** Opens the help page about certificates. */
    protected fun getUrlClickListener() = View.OnClickListener { view ->
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)))
    }

    abstract fun setupHeaderTitle(rootView: View)

    abstract fun setupEmpty(rootView: View)

    abstract fun invalidateCertificateList(usingCertificates: List<CertificateItem>, notUsingCertificates: List<CertificateItem>)

    companion object {
        private const val ARG_USER_INPUT_ADDRESS = "user_input_address"
        private const val HELP_URL = "https://www.nas-vendor.example/knowledgebase/certificates"

        fun getArg(userInputAddress: String?) = Bundle().apply {
            putString(ARG_USER_INPUT_ADDRESS, userInputAddress)
        }
    }
}
