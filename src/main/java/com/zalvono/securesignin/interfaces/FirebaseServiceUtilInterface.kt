/*
 * Analytics-sharing and consent settings whose defaults apply when not overridden: sharing reads
 * false, setAgree returns true, and the setters do nothing.
 */
package com.zalvono.securesignin.interfaces

import android.content.Context

interface FirebaseServiceUtilInterface {
    fun init(context: Context) {}
    fun isShareAnalytics(): Boolean = false
    fun setShareAnalytics(value: Boolean) {}
    fun setAgree(isAgree: Boolean): Boolean = true
    fun setAgreeFromGDPR(isAgree: Boolean) {}
}
