package com.zalvono.sylibx.syhttp3.relay

import java.net.URL

/**
 * Where a QuickConnect id was last found: [realURL] (null until resolved) and how it was reached.
 */
data class RelayRecord(
    val serverId: String,
    val realURL: URL? = null,
    val connectivity: Int = CONNECTIVITY_NONE,
    val updatedTime: Long = System.currentTimeMillis()
) {
    companion object {
        const val CONNECTIVITY_NONE = 0
        /** The address the server registered (its own host name or public address). */
        const val CONNECTIVITY_DIRECT = 1
        /** An address opened by hole punching. */
        const val CONNECTIVITY_HOLE_PUNCH = 2
        /** A tunnel through a relay server. */
        const val CONNECTIVITY_RELAY = 3
    }
}
