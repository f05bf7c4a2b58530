package com.zalvono.sylibx.gdprhelper

import android.os.Bundle
import android.os.Looper
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GDPRHelperTest {

    class CallbackActivity : FragmentActivity(), GDPRHelper.Callbacks {
        val calls = mutableListOf<Triple<Boolean, AgreementInfo, Bundle?>>()
        override fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?) {
            calls += Triple(fromDialog, info, bundle)
        }
    }

    private fun startChecked(): Pair<CallbackActivity, DialogFragment?> {
        val activity = Robolectric.buildActivity(CallbackActivity::class.java).setup().get()
        GDPRHelper.checkAgreement(activity, activity.supportFragmentManager, Bundle().apply { putString("k", "v") })
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("gdpr_dialog") as DialogFragment?
    }

    @Test
    fun dialogUntilAcceptedThenAcceptStoresAndCallsBack() {
        val (activity, dialog) = startChecked()
        assertTrue(dialog!!.dialog!!.isShowing)
        assertTrue(activity.calls.isEmpty())

        dialog.requireView().findViewById<CheckBox>(R.id.description)!!.isChecked = true
        dialog.requireView().findViewById<android.view.View>(R.id.gdpr_agree)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val (fromDialog, info, bundle) = activity.calls.single()
        assertTrue(fromDialog)
        assertTrue(info.isAgreeUdc)
        assertEquals("v", bundle!!.getString("k"))
        assertFalse(GDPRHelper.getAgreementInfo(activity).shouldShowDialog(true))

        val (next, noDialog) = startChecked()
        assertNull(noDialog)
        assertFalse(next.calls.single().first)
    }

    @Test
    fun notNowClosesTheActivityAndTheDialogComesAgain() {
        val (activity, dialog) = startChecked()
        dialog!!.requireView().findViewById<android.view.View>(R.id.gdpr_skip)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertTrue(activity.calls.isEmpty())
        assertEquals(activity.getString(R.string.lib_gdpr_must_accept_to_use_app), ShadowToast.getTextOfLatestToast())
        assertTrue(GDPRHelper.getAgreementInfo(activity).shouldShowDialog(true))
        assertTrue(startChecked().second!!.dialog!!.isShowing)
    }

    @Test
    fun agreementFromBeforeTheHelperIsAskedAgainOnlyForTheNewerTerms() {
        val context = RuntimeEnvironment.getApplication()
        GDPRHelper.init(context, AppType.china(R.string.lib_gdpr_udc_option_cn_desc), false, { true }, { true })
        val info = GDPRHelper.getAgreementInfo(context)
        assertFalse(info.shouldShowDialog(false))
        assertTrue(info.shouldShowDialog(true))
        assertTrue(info.isAgreeUdc)
    }
}
