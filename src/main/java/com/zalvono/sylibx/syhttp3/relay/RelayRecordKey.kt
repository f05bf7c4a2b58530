package com.zalvono.sylibx.syhttp3.relay

import java.util.Locale

/**
 * Names a relay record: a QuickConnect id and whether it is reached over https.
 */
data class RelayRecordKey(val serverId: String, val isHttps: Boolean) {

    override fun toString() = "${if (isHttps) "https" else "http"}://$serverId"

    companion object {
        /**
         * QuickConnect ids are not case-sensitive, so the key keeps the id in lower case.
         */
        fun getInstance(serverId: String, isHttps: Boolean) = RelayRecordKey(serverId.lowercase(Locale.US), isHttps)

        /** Parses the form written by toString; null for any other text. */
        fun fromString(text: String): RelayRecordKey? {
            val parts = text.split("://", limit = 2)
            if (parts.size != 2 || parts[1].isEmpty()) return null
            return when (parts[0]) {
                "https" -> RelayRecordKey(parts[1], true)
                "http" -> RelayRecordKey(parts[1], false)
                else -> null
            }
        }
    }
}
