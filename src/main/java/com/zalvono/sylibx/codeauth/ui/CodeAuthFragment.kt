/*
 * Shows the code-auth screen from a data-binding layout and links it to a view model held at
 * activity scope. onCreateView inflates the binding. onActivityCreated then fetches the view model
 * and, when the host activity's intent carries extras, fills in address and account and marks the
 * flow as re-authentication. Last, it hands the view model to the binding.
 */
package com.zalvono.sylibx.codeauth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zalvono.sylibx.codeauth.ui.databinding.FragmentCodeAuthBinding

class CodeAuthFragment: Fragment() {
    companion object {
        const val KEY_ACCOUNT = "account"
        const val KEY_ADDRESS = "address"

        fun newInstance(): CodeAuthFragment {
            return CodeAuthFragment()
        }
    }
    private lateinit var viewModel: CodeAuthViewModel
    private lateinit var binding: FragmentCodeAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // Make options menu exist
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_code_auth, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to requireActivity means every fragment of this activity gets the same instance;
        // it throws if the fragment is not attached.
        viewModel = ViewModelProvider(requireActivity()).get(CodeAuthViewModel::class.java)
        // Runs only when the intent has an extras bundle; a missing key sets that field to null.
        activity?.intent?.extras?.also { it ->
            val address = it.getString(KEY_ADDRESS)
            val account = it.getString(KEY_ACCOUNT)
            viewModel.address.set(address)
            viewModel.account.set(account)
            viewModel.isReAuthenticating = true
        }
        binding.viewModel = viewModel
    }
}
