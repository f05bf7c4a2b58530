/*
 * Shows a sign-in approval request in a bottom sheet (account, device, city, time) and reports the
 * user's answer through RequestVerdictListener. The binding is inflated at construction, so the
 * setters can fill the views before the dialog is shown. onCreate attaches the views and wires the
 * buttons, and showing the dialog expands the sheet. Deny, Approve and each verification-number
 * tap first switch to the processing state (progress bar shown, buttons hidden) and then notify
 * the listener. Dismissal and cancellation are forwarded as onClose and onCancel.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalvono.sylib.utilities.util.AvatarColorUtil
import com.zalvono.sylibx.login.amfa.databinding.LayoutRequestDialogBinding
import java.text.DateFormat
import java.util.Date
import java.util.Locale

open class AmfaRequestDialog(context: Context) : BottomSheetDialog(context, R.style.ThemeOverlay_Sylibx_Login_BottomSheetDialog) {

    /**
     * Protected so that subclasses overriding onDialogShow can reach the views.
     */
    protected lateinit var binding: LayoutRequestDialogBinding
    private var listener: RequestVerdictListener? = null
    /**
     * Set by setProcessing(true) and read by the verification-number handlers, so a second number
     * tap is ignored while a verdict is pending.
     */
    private var isRequestProcessing = false

    init {
        // Inflated without a parent here rather than in onCreate, so that setDevice, setAmfaModel
        // and the other setters work before show; onCreate attaches the root with setContentView.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_request_dialog, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setOnShowListener { onDialogShow() }
        setOnDismissListener { listener?.onClose() }
        // A cancelled dialog is also dismissed, so the listener receives onCancel followed by
        // onClose.
        setOnCancelListener { listener?.onCancel() }
        binding.btnDeny.setOnClickListener {
            setProcessing(true)
            listener?.onDenyClick()
        }
        binding.btnApprove.setOnClickListener {
            setProcessing(true)
            listener?.onApproveClick()
        }
        // Goes through cancel(), so the close button reports onCancel and then onClose.
        binding.btnClose.setOnClickListener { cancel() }
    }

    fun setCancelByCloseButtonOnly(isCancelByCloseButtonOnly: Boolean) {
        binding.btnClose.visibility = if (isCancelByCloseButtonOnly) View.VISIBLE else View.GONE
        // When true, back press and outside touches no longer cancel the dialog, leaving the
        // visible close button as the way out.
        setCancelable(!isCancelByCloseButtonOnly)
    }

    /**
     * Overrides should call super to keep the tablet sizing and the expanded state.
     */
    protected open fun onDialogShow() {
        adjustWidthForTablet()
        behavior.disableShapeAnimations()
        // make the dialog expand.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun adjustWidthForTablet() {
        val dialogWidthRes = context.resources.getDimensionPixelSize(R.dimen.syno__amfa_dialog_width)
        // A positive dimension is treated as the tablet layout; zero or less leaves the window
        // size untouched.
        if (dialogWidthRes > 0) { // tablet
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // After 50 ms, toggling half-expanded then expanded makes the behavior recompute the
            // sheet's position inside the resized window.
            Handler(Looper.getMainLooper()).postDelayed({
                // re-layout the dialog shortly after it is shown.
                behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }, 50)
        }
    }

    fun setRequestVerdictListener(listener: RequestVerdictListener) {
        this.listener = listener
    }

    fun setDevice(device: String) {
        binding.textDevice.text = device
    }

    fun setCity(city: String) {
        // An empty city hides the view instead of leaving a blank line.
        if (city.isNotEmpty()) {
            binding.textCity.visibility = View.VISIBLE
            binding.textCity.text = city
        } else {
            binding.textCity.visibility = View.GONE
        }
    }

    fun setTime(time: Long) {
        // Zero means no time, and textTime keeps whatever it already shows.
        if (time == 0L) {
            return
        }

        // The input is in seconds; for example, 1700000000 becomes 1700000000000 ms for Date.
        val date = Date(time * 1000)
        // Short date plus short time, using the device's default locale.
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        val dateTime = dateFormat.format(date)
        binding.textTime.text = dateTime
    }

    fun setAmfaModel(amfaModel: AmfaHelper.AmfaModel) {
        val account: String = amfaModel.account
        val accountColor: Int = AvatarColorUtil.getAvatarColor(account, context)

        binding.textHostname.text = account
        // Shows the first character uppercased with Locale.US, so "admin" gives "A". An empty
        // account yields "" instead of letting substring throw.
        binding.initialText.text = when {
            account.isEmpty() -> ""
            else -> account.substring(0, 1).uppercase(Locale.US)
        }
        binding.textAccount.text = account
        binding.initialText.backgroundTintList = ColorStateList.valueOf(accountColor)
        binding.initialText.visibility = View.VISIBLE
    }

    fun setVerifyNumbers(verifyNumbers: List<Int>?) {
        when {
            // With three or more numbers, only the first three are shown, and Approve is hidden so
            // approval happens only by tapping one. A null list or fewer than three hides the
            // number area and shows the device details instead.
            verifyNumbers != null && verifyNumbers.size >= 3 -> {
                binding.verifyNumbersDesc.visibility = View.VISIBLE
                setVerifyNumberView(binding.verifyNumber1, verifyNumbers[0])
                setVerifyNumberView(binding.verifyNumber2, verifyNumbers[1])
                setVerifyNumberView(binding.verifyNumber3, verifyNumbers[2])
                binding.btnApprove.visibility = View.GONE
            }
            else -> {
                binding.verifyNumbers.visibility = View.GONE
                binding.deviceDetails.visibility = View.VISIBLE
            }
        }
    }

    private fun setVerifyNumberView(textView: TextView, number: Int) {
        textView.text = number.toString()
        textView.setOnClickListener {
            // This local copy shadows the field; the tap is dropped if a verdict is already being
            // processed.
            val isRequestProcessing = isRequestProcessing
            if (isRequestProcessing) {
                return@setOnClickListener
            }

            setProcessing(true)
            // Passes the tapped number so the listener can check it against the expected one.
            listener?.onApproveClick(number)
        }
    }

    private fun setProcessing(isProcessing: Boolean) {
        if (isProcessing) {
            isRequestProcessing = true
            binding.progressBar.visibility = View.VISIBLE
            binding.btnDeny.visibility = View.INVISIBLE
            binding.btnApprove.visibility = View.INVISIBLE
        } else {
            binding.progressBar.visibility = View.GONE
            binding.btnDeny.visibility = View.VISIBLE
            binding.btnApprove.visibility = View.VISIBLE
        }
        // make the dialog expand
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    interface RequestVerdictListener {
        /**
         * The Approve button passes null, while a verification-number tap passes that number.
         */
        fun onApproveClick(verifyNumber: Int? = null)
        fun onDenyClick()
        fun onClose()
        fun onCancel()
    }
}
