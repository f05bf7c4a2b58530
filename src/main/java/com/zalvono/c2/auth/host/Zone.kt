package com.zalvono.c2.auth.host

/**
 * Zone represents the geographic zone of the C2 hostname.
 * @property[id] The identifier for the zone.
 */
@Suppress("unused")
enum class Zone(val id: String) {
    /** Europe. */
    EU("eu"),

    /** USA. */
    US("us"),

    /** Zone with the id `tw`. */
    TW("tw"),
}
