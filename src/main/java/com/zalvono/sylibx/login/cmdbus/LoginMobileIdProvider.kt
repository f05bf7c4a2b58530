/*
 * Answers CmdBus calls from other apps by handing out the mobile id stored here. Callers must pass
 * the signature filter, and all of them are rejected while the provider has no context. For
 * ACTION_QUERY, onHandleCall returns a Bundle holding the id under KEY_MOBILE_ID.
 */
package com.zalvono.sylibx.login.cmdbus

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.zalvono.sylibx.cmdbus.CmdBusProvider
import com.zalvono.sylibx.cmdbus.filters.AllRejectFilter
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.filters.SignatureFilter
import com.zalvono.sylibx.login.amfa.AmfaSettingRepository
import com.zalvono.sylibx.webapi.interfaces.LogInterface

class LoginMobileIdProvider : CmdBusProvider(), LogInterface {

    companion object {
        const val CMDBUS_NAME = "SylibxLoginCmdbus"
        const val KEY_MOBILE_ID = "com.zalvono.sylibx.login.MOBILE_ID"
        const val ACTION_QUERY = "com.zalvono.sylibx.login.QUERY"
    }

    private val signatureFilter: SignatureFilter by lazy {
        SignatureFilter(requireNotNull(context))
    }

    override fun getPackageFilters(): List<PackageFilter> {
        return if (context == null) {
            listOf(AllRejectFilter())
        } else {
            listOf(signatureFilter)
        }
    }

    override fun onHandleCall(
        caller: String?,
        action: String,
        data: Bundle?,
    ): Bundle? {
        // Uses the application context when it is available; with no context at all, the call gets
        // no answer.
        val context = context?.applicationContext ?: context ?: return null

        Log.d(TAG, action)
        when (action) {
            ACTION_QUERY -> {
                AmfaSettingRepository(context).mobileId?.takeIf { it.isNotEmpty() }?.let { mobileId ->
                    return Bundle().apply {
                        putString(KEY_MOBILE_ID, mobileId)
                    }
                }
            }
        }
        // Reached for unknown actions and when the stored id is null or empty, so the caller gets
        // no data.
        return null
    }
}
