/*
 * Hashes strings, or objects after Gson JSON serialization with HTML escaping off, into lowercase
 * SHA-1 hex, and derives a short backup id from a key's hash.
 */
package com.zalvono.securesignin.backup

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.security.MessageDigest

object HashUtil {

    private fun toHex(bytes: ByteArray): String =
        bytes.joinToString(separator = "") { it.toUByte().toString(16).padStart(2, '0') }

    fun sha1Hash(ordinary: String): String? = try {
        MessageDigest.getInstance("SHA-1").digest(ordinary.toByteArray())
            .let {
                toHex(it)
            }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun evalBackupId(key: String?) = if (key.isNullOrEmpty()) {
        null
    } else {
        // Keeps the first 8 hex characters, which are the first 4 digest bytes; a null or empty
        // key gives null.
        sha1Hash(key)?.substring(0, 8)
    }

    private val gsonForHash: Gson by lazy {
        GsonBuilder().disableHtmlEscaping().create()
    }

    fun toJson(obj: Any) = gsonForHash.toJson(obj)

    fun sha1Hash(obj: Any) = sha1Hash(gsonForHash.toJson(obj))!!

}
