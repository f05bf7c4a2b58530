package com.zalvono.securesignin

import android.app.Activity
import android.content.Context

import com.zalvono.securesignin.interfaces.InAPPReviewInterface

// In-app review is not available in this build, so every trigger does nothing.
object InAPPReviewHelper : InAPPReviewInterface {

    /**
     * Keeps no state, so the order of init and triggers never matters.
     */
    override fun init(context: Context) {
    }

    override fun triggerByApproveSignIn(activity: Activity) {
    }

    override fun triggerByAutoBackup(activity: Activity) {
    }

    override fun triggerByModifyPassword(activity: Activity) {
    }
}
