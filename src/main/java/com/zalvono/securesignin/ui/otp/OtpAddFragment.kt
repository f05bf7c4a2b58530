package com.zalvono.securesignin.ui.otp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.FragmentOtpAddBinding

/**
 * The form of OtpAddActivity. A finished add closes the activity with the add's result code.
 */
class OtpAddFragment : Fragment() {
    private lateinit var binding: FragmentOtpAddBinding
    private lateinit var viewModel: OtpAddViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_otp_add, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        viewModel = ViewModelProvider(this).get(OtpAddViewModel::class.java)
        binding.viewModel = viewModel

        binding.addBtn.setOnClickListener { viewModel.addOtp() }
        binding.secret.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                viewModel.addOtp()
                true
            } else false
        }
        viewModel.addResult.observe(viewLifecycleOwner) { resultCode ->
            activity?.apply {
                setResult(resultCode)
                finish()
            }
        }
        return binding.root
    }
}
