package com.zalvono.sylibx.pushutil.common

import android.content.Context
import android.os.Build
import standin.push.PushProvider

object PushUtil {

    /**
     * Xiaomi devices use Xiaomi's push service, every other device GeTui.
     */
    @JvmStatic
    fun getServiceProviderType(): ServiceProviderType {
        return if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)) {
            ServiceProviderType.XIAOMI
        } else {
            ServiceProviderType.GETUI
        }
    }

    /**
     * Registers the app with its push provider, whose token and messages then reach
     * [PushCallbackHelper]'s callback.
     */
    @JvmStatic
    fun startPushService(context: Context) {
        val appContext = context.applicationContext
        PushProvider.register(appContext.packageName, getServiceProviderType().name, object : PushProvider.Receiver {
            override fun onToken(token: String) {
                PushCallbackHelper.onReceiveRegisterToken(appContext, token)
            }

            override fun onMessage(message: String) {
                PushCallbackHelper.onReceiveMessage(message)
            }
        })
    }

    /**
     * True when the app is registered with its push provider; starts the push service when it
     * is not.
     */
    @JvmStatic
    fun checkPushServiceAvailable(context: Context): Boolean {
        val packageName = context.applicationContext.packageName
        val provider = getServiceProviderType().name
        if (!PushProvider.isRegistered(packageName, provider)) {
            startPushService(context)
        }
        return PushProvider.isRegistered(packageName, provider)
    }
}
