/*
 * Normalizes and validates server addresses typed by the user, and tells whether an IP literal is
 * private. Both isValidAddress and unifyAddress first strip an http or https scheme. They then
 * treat QuickConnect IDs, and hosts ending in either QuickConnect domain, specially. unifyAddress
 * also trims the input and drops one trailing slash. isPrivateIp tests its input against a fixed
 * set of regexes for private, loopback, link-local and unspecified IPv4 and IPv6 addresses.
 */
package com.zalvono.securesignin.ui

import android.util.Patterns
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil

object AddressUtil {
    const val QC_HOST_WW = "quickconnect.to"
    const val QC_HOST_CN = "quickconnect.cn"

    /**
     * Check if the [address] should be accepted or not
     */
    fun isValidAddress(address: String?): Boolean {
        return address?.let {
            val unifyAddress = removeScheme(address)
            when {
                isQuickConnectLink(unifyAddress) -> true
                // Anything that is not QuickConnect must match Android's WEB_URL pattern as a
                // whole; null input yields false.
                Patterns.WEB_URL.matcher(unifyAddress).matches() -> true
                else -> false
            }
        } ?: false
    }

    /**
     * INPUT                 OUTPUT
     * http(s)://10.10.10.10 10.10.10.10
     * https://10.0.0.0/     10.0.0.0
     * QuickConnect links are cut with [SynoURL.cutQuickConnect].
     */
    fun unifyAddress(address: String?): String {
        return address?.let {
            // Trimming happens before the scheme is removed, so leading spaces don't keep the
            // scheme in place.
            var unifyAddress = removeScheme(it.trim())
            if (unifyAddress.endsWith("/")) {
                unifyAddress = unifyAddress.dropLast(1)
            }
            if (isQuickConnectLink(unifyAddress)) {
                SynoURL.cutQuickConnect(unifyAddress)
            } else {
                unifyAddress
            }
        } ?: ""
    }

    /**
     * Remove "http://" or "https://" from [address]
     */
    private fun removeScheme(address: String) = address.replace("^https?://".toRegex(RegexOption.IGNORE_CASE), "")

    private fun isQuickConnectLink(address: String) =
        RelayUtil.isQuickConnectId(address) ||
                address.split("/").first().let {
                    it.endsWith(QC_HOST_WW, true) || it.endsWith(QC_HOST_CN, true)
                }

    /**
     * Expects a bare IP with no port or brackets. The IPv4 patterns also accept a "::ffff:" mapped
     * prefix, and the hex letters in all patterns must be lowercase.
     */
    fun isPrivateIp(address: String): Boolean {
        return listOf(
            // 10.0.0.0/8
            "^(::f{4}:)?10\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\$",
            // 172.16.0.0/12
            "^(::f{4}:)?172\\.(1[6-9]|2\\d|3[0-1])\\.\\d{1,3}\\.\\d{1,3}\$",
            // 192.168.0.0/16
            "^(::f{4}:)?192\\.168\\.\\d{1,3}\\.\\d{1,3}\$",
            // 127.0.0.0/8
            "^(::f{4}:)?127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\$",
            // 169.254.0.0/16
            "^(::f{4}:)?169\\.254\\.([1-9]|1?\\d\\d|2[0-4]\\d|25[0-4])\\.\\d{1,3}\$",
            // fc00::/7
            "^f[c-d][0-9a-f]{2}:.*",
            // fe80::/10
            "^fe80:.*",
            // ::1
            "^::1\$",
            // ::
            "^::\$"
        ).map {
            Regex(it)
        }.firstNotNullOfOrNull {
            if (it.matches(address)) {
                it
            } else {
                null
            }
        } != null
    }
}
