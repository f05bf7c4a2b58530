package com.zalvono.sylibx.login.util

import android.util.Patterns
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil

/**
 * Checks and normal forms of the address a user types to reach a server.
 */
object AddressUtil {
    private const val QC_HOST_WW = "quickconnect.to"
    private const val QC_HOST_CN = "quickconnect.cn"

    /**
     * Accepts a web address (host or IP, optional port and path, optional scheme) or a
     * QuickConnect ID or link.
     */
    fun isValidAddress(address: String?): Boolean {
        address ?: return false
        val unified = removeScheme(address)
        return isQuickConnectLink(unified) || Patterns.WEB_URL.matcher(unified).matches()
    }

    /**
     * Drops the scheme and one trailing slash; a QuickConnect link becomes its ID.
     */
    fun unifyAddress(address: String?): String {
        address ?: return ""
        val unified = removeScheme(address.trim()).removeSuffix("/")
        return if (isQuickConnectLink(unified)) SynoURL.cutQuickConnect(unified) else unified
    }

    /** A bare QuickConnect ID: no dot, colon or slash, and the form relay accepts. */
    fun isValidQcId(address: String?): Boolean = address != null && RelayUtil.isQuickConnectId(address)

    fun isIpAddress(address: String): Boolean =
        Patterns.IP_ADDRESS.matcher(address).matches() || (address.contains(':') && address.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' || it == ':' || it == '.' })

    /**
     * Private, loopback and link-local IPv4 and IPv6 addresses; the whole text must match, so an
     * address with a port or path is not one.
     */
    fun isPrivateIp(address: String): Boolean = PRIVATE_IP_PATTERNS.any { it.matches(address) }

    private val PRIVATE_IP_PATTERNS = listOf(
        "^(::f{4}:)?10\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$",
        "^(::f{4}:)?172\\.(1[6-9]|2\\d|3[0-1])\\.\\d{1,3}\\.\\d{1,3}$",
        "^(::f{4}:)?192\\.168\\.\\d{1,3}\\.\\d{1,3}$",
        "^(::f{4}:)?127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$",
        "^(::f{4}:)?169\\.254\\.\\d{1,3}\\.\\d{1,3}$",
        "^f[c-d][0-9a-f]{2}:.*",
        "^fe80:.*",
        "^::1$",
        "^::$"
    ).map { Regex(it, RegexOption.IGNORE_CASE) }

    private fun removeScheme(address: String) = address.replace("^https?://".toRegex(RegexOption.IGNORE_CASE), "")

    private fun isQuickConnectLink(address: String) =
        RelayUtil.isQuickConnectId(address) ||
            address.split("/").first().let { it.endsWith(QC_HOST_WW, true) || it.endsWith(QC_HOST_CN, true) }
}
