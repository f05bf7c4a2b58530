/*
 * Runs at app startup to connect this library to CmdBus and make sure a mobile id is stored
 * locally. It initialises the bus, checks the provider registered under
 * LoginMobileIdProvider.CMDBUS_NAME and guards that provider with a signature filter. When no id
 * is stored yet, a background thread asks the other CmdBus endpoints for their id and keeps any
 * non-empty answer, falling back to generating a fresh one.
 */
package com.zalvono.sylibx.login.cmdbus

import android.content.Context
import android.util.Log

import androidx.startup.Initializer

import com.zalvono.sylibx.cmdbus.CmdBus
import com.zalvono.sylibx.cmdbus.extensions.call
import com.zalvono.sylibx.cmdbus.filters.SignatureFilter
import com.zalvono.sylibx.cmdbus.sendtypes.SendType
import com.zalvono.sylibx.webapi.interfaces.LogInterface

import kotlin.concurrent.thread

class LoginMobileIdInitializer : Initializer<Unit>, LogInterface {

    override fun create(context: Context) {
        CmdBus.init(context)
        CmdBus.checkProvider(context, LoginMobileIdProvider.CMDBUS_NAME)
        CmdBus.registerFilter(LoginMobileIdProvider.CMDBUS_NAME, SignatureFilter(context))
        if (LoginMobileIdUtil.getMobileId(context).isNullOrEmpty()) {
            // The lookup runs off the calling thread, so create returns before any id is stored.
            thread {
                // Reuse a mobileId held by another app, otherwise generate a new one
                var hasMobileId = false
                CmdBus.call(
                    LoginMobileIdProvider.CMDBUS_NAME,
                    LoginMobileIdProvider.ACTION_QUERY,
                    null,
                    SendType.All,
                ) { res ->
                    res.data?.getString(LoginMobileIdProvider.KEY_MOBILE_ID)?.let { mobileId ->
                        if (mobileId.isNotEmpty()) {
                            // If several endpoints answer, each non-empty id is saved in turn, so
                            // the last one saved is kept.
                            hasMobileId = true
                            LoginMobileIdUtil.saveMobileId(context, mobileId)
                        }
                    }
                }

                // This flag is read as soon as call returns, so only answers whose callback has
                // already run prevent generating a new id.
                if (!hasMobileId) {
                    LoginMobileIdUtil.initializeMobileId(context)
                }
            }
        } else {
            Log.d(TAG, "Already has mobileId ${LoginMobileIdUtil.getMobileId(context)}")
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return arrayListOf()
    }
}
