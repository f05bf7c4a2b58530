/*
 * Singleton that relies entirely on FirebaseAnalyticsUtilInterface's default members and overrides
 * nothing.
 */
package com.zalvono.securesignin

import com.zalvono.securesignin.interfaces.FirebaseAnalyticsUtilInterface

object FirebaseAnalyticsUtil : FirebaseAnalyticsUtilInterface
