package com.zalvono.sylib.security.data

import android.util.Base64

/**
 * An encrypted value: the initialisation vector and the cipher text. [encoded] is the form that is stored.
 */
class KsCipherData(val iv: ByteArray, val data: ByteArray) {

    val encoded: String
        get() = Base64.encodeToString(iv, Base64.NO_WRAP) + SEPARATOR + Base64.encodeToString(data, Base64.NO_WRAP)

    companion object {
        private const val SEPARATOR = ":"

        /** Returns null when [encoded] is not in the stored form. */
        @JvmStatic
        fun fromEncoded(encoded: String?): KsCipherData? {
            val parts = encoded?.split(SEPARATOR) ?: return null
            if (parts.size != 2) return null
            return try {
                KsCipherData(Base64.decode(parts[0], Base64.NO_WRAP), Base64.decode(parts[1], Base64.NO_WRAP))
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
