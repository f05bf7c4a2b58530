/*
 * In-app review contract with no default bodies, so implementers must set up with a Context and
 * handle all three triggers, each of which receives the current Activity.
 */
package com.zalvono.securesignin.interfaces

import android.app.Activity
import android.content.Context

interface InAPPReviewInterface {
    fun init(context: Context)
    fun triggerByModifyPassword(activity: Activity)
    fun triggerByApproveSignIn(activity: Activity)
    fun triggerByAutoBackup(activity: Activity)
}
