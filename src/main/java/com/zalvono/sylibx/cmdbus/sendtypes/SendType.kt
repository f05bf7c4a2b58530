package com.zalvono.sylibx.cmdbus.sendtypes

import android.content.pm.ProviderInfo

/**
 * Which of the matching providers a command goes to. Each leaves out this app's own provider.
 */
sealed class SendType(val filterOutSelf: Boolean) {
    /** The first provider found. */
    object One : SendType(true)

    /** One provider picked at random. */
    object RandomOne : SendType(true)

    /** Every provider found. */
    object All : SendType(true)

    /** The providers that [accept] lets through. */
    abstract class Pick(filterOutSelf: Boolean = true) : SendType(filterOutSelf) {
        abstract fun accept(providerInfo: ProviderInfo): Boolean
    }
}
