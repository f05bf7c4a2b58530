// Stand-in for the TrueTime library's TrueTimeImpl: no NTP server is reached, so a sync never gives a
// time and callers take their no-network-time branch.
package com.instacart.truetime.time

import java.util.Date

class TrueTimeImpl : TrueTime {
    override fun sync() {
        // no network time here
    }

    override fun hasTheTime(): Boolean = false

    override fun nowSafely(): Date = Date(System.currentTimeMillis())

    override fun nowTrueOnly(): Date = throw IllegalStateException("TrueTime has no network time")
}
