/*
 * Reports whether the device's active network uses Wi-Fi, cellular or Ethernet transport.
 */
package com.zalvono.securesignin.auth

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

fun ConnectivityManager.isConnectivityAvailable(): Boolean {
    // A missing active network or missing capabilities returns false, as does any network with
    // none of the three transports.
    val network = activeNetwork ?: return false
    val capabilities = getNetworkCapabilities(network) ?: return false

    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}
