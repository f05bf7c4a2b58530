package com.zalvono.sylibx.gdprhelper

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Asks for agreement to the terms (and, as an option, to user data collection) once, and keeps
 * the answer. Works without [init]: the China app type and an unchecked option are the defaults.
 */
object GDPRHelper {
    internal const val TOS_VERSION = 2
    internal const val EARLIER_TOS_VERSION = 1
    private const val PREFS_NAME = "gdpr_helper"
    private const val KEY_TOS_VERSION = "tos_version"
    private const val KEY_UDC = "agree_udc"
    private const val DIALOG_TAG = "gdpr_dialog"

    internal var appType = AppType.china(R.string.lib_gdpr_udc_option_cn_desc)
        private set
    internal var isUdcCheckedByDefault = false
        private set

    /** The activity that calls [checkAgreement] implements this to hear of the agreement. */
    interface Callbacks {
        fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?)
    }

    /**
     * [hasAgreedBefore] and [hasAgreedUdcBefore] tell of an agreement the app recorded before this
     * helper kept one; it is taken over, as an earlier version, when the helper holds none yet.
     */
    fun init(
        context: Context,
        appType: AppType,
        isUdcCheckedByDefault: Boolean,
        hasAgreedBefore: () -> Boolean,
        hasAgreedUdcBefore: () -> Boolean
    ) {
        this.appType = appType
        this.isUdcCheckedByDefault = isUdcCheckedByDefault
        val prefs = prefs(context)
        if (!prefs.contains(KEY_TOS_VERSION) && hasAgreedBefore()) {
            prefs.edit()
                .putInt(KEY_TOS_VERSION, EARLIER_TOS_VERSION)
                .putBoolean(KEY_UDC, hasAgreedUdcBefore())
                .apply()
        }
    }

    /**
     * Shows the agreement dialog unless the current terms are agreed; then calls back the activity
     * at once with fromDialog false. The dialog calls back with fromDialog true on accept.
     */
    fun checkAgreement(activity: FragmentActivity, fm: FragmentManager, bundle: Bundle?) {
        val info = getAgreementInfo(activity)
        if (!info.shouldShowDialog(true)) {
            (activity as? Callbacks)?.onGDPRAgreed(false, info, bundle)
        } else if (fm.findFragmentByTag(DIALOG_TAG) == null) {
            GDPRDialogFragment.newInstance(bundle).show(fm, DIALOG_TAG)
        }
    }

    fun getAgreementInfo(context: Context): AgreementInfo {
        val prefs = prefs(context)
        return AgreementInfo(prefs.getInt(KEY_TOS_VERSION, 0), prefs.getBoolean(KEY_UDC, false))
    }

    internal fun agree(context: Context, isAgreeUdc: Boolean): AgreementInfo {
        prefs(context).edit()
            .putInt(KEY_TOS_VERSION, TOS_VERSION)
            .putBoolean(KEY_UDC, isAgreeUdc)
            .apply()
        return getAgreementInfo(context)
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
