// Stand-in for the TrueTime library (com.instacart.truetime:truetime-android), which no registry here
// serves: only the members AppTrueTime uses. TrueTimeImpl asks an SNTP server.
package com.instacart.truetime.time

import java.util.Date

interface TrueTime {
    /** Starts a time sync. */
    fun sync()

    /** True once a sync has given a network time. */
    fun hasTheTime(): Boolean

    /** The network time, or the system time while there is none. */
    fun nowSafely(): Date

    /** The network time; throws while there is none. */
    fun nowTrueOnly(): Date
}
