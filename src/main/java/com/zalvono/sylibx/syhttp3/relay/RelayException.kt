package com.zalvono.sylibx.syhttp3.relay

import java.io.IOException

/**
 * The relay directory could not resolve a QuickConnect id: [errno] and [suberrno] are its error
 * numbers (for example 4 for an unknown id).
 */
class RelayException(val errno: Int, val suberrno: Int = 0, message: String = "relay error $errno/$suberrno") :
    IOException(message)
