package com.zalvono.sylibx.sycertificatemanager.plugins

import android.widget.TextView

/**
 * Lets an app change the texts of the certificate list.
 */
object PluginManager {

    interface CustomMessagePlugin {
        fun onSetupAllCertListContentMessage(infoTextView: TextView, linkTextView: TextView)

        fun onSetupAllCertListEmptyLearnMore(learnMoreTextView: TextView)
    }

    private var customMessagePlugin: CustomMessagePlugin? = null

    fun setCustomMessagePlugin(plugin: CustomMessagePlugin?) {
        customMessagePlugin = plugin
    }

    fun getCustomMessagePlugin(): CustomMessagePlugin? = customMessagePlugin
}
