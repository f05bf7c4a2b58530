package com.zalvono.securesignin.ui.auth

import android.content.res.ColorStateList
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.sylib.utilities.util.AvatarColorUtil
import com.zalvono.sylibx.login.amfa.AmfaRequestDialog
import java.util.Locale

/**
 * The in-app prompt for a sign-in request of a registered account. With isApprovingNow the approve
 * button is pressed as soon as the dialog shows.
 */
class RequestDialog(
    activity: FragmentActivity,
    isAmfa: Boolean,
    private val isApprovingNow: Boolean
) : AmfaRequestDialog(activity) {

    var verifyNumbers: List<Int>? = null
        @JvmName("putVerifyNumbers") set(value) {
            field = value
            setVerifyNumbers(value)
        }

    var device: String = ""
        @JvmName("putDevice") set(value) {
            field = value
            setDevice(value)
        }

    var city: String = ""
        @JvmName("putCity") set(value) {
            field = value
            setCity(value)
        }

    var time: Long = 0L
        @JvmName("putTime") set(value) {
            field = value
            setTime(value)
        }

    init {
        // As in the library's own AMFA prompt, an AMFA request is cancelled by its close button only.
        setCancelByCloseButtonOnly(isAmfa)
    }

    fun setAuthModel(authModel: AuthModel) {
        val account = authModel.account
        binding.textHostname.text = authModel.hostname
        binding.textAccount.text = account
        binding.initialText.text = if (account.isEmpty()) "" else account.substring(0, 1).uppercase(Locale.US)
        binding.initialText.backgroundTintList = ColorStateList.valueOf(AvatarColorUtil.getAvatarColor(account, context))
        binding.initialText.visibility = View.VISIBLE
    }

    fun performApproveClick() {
        if (binding.btnApprove.visibility == View.VISIBLE) {
            binding.btnApprove.performClick()
        }
    }

    override fun onDialogShow() {
        super.onDialogShow()
        if (isApprovingNow) {
            performApproveClick()
        }
    }
}
