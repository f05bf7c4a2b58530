package com.zalvono.securesignin.backup

import android.content.Context
import android.content.SharedPreferences
import com.instacart.truetime.time.TrueTime
import com.instacart.truetime.time.TrueTimeImpl
import kotlin.math.abs
import kotlin.math.max

object AppTrueTime {
    private const val DIFF_TIME_THRESHOLD_MILLIS = 10 * 1000

    private const val PREF_NAME = "app_true_time"
    private const val KEY_LAST_TRUE_TIME = "last_true_time"

    private lateinit var pref: SharedPreferences
    private  lateinit var applicationContext: Context

    private  lateinit var trueTime: TrueTime

    /**
     * Must run before any other call, since every field is lateinit.
     */
    fun initialize(context: Context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        applicationContext = context.applicationContext
        // Sync starts here; hasTheTime() stays false until it has a result, so callers fall back
        // to the stored value.
        trueTime = TrueTimeImpl().apply {
            sync()
        }
    }

    /**
     * if no time sync, try stored last true time or current system time that is more close to the last
     * if the lastTrueTime is zero, we will return the current system time (for example, on the
     * first time run that no local storage cached)
     */
    fun getTrueTimeMillis(): Long {
        val lastTrueTime = getLastTrueTime() // local storage read
        val nowSafelyTrueTime = trueTime.nowSafely().time
        // Without a sync, the larger value wins, so a clock set back never reports earlier than
        // the last stored true time.
        return if (trueTime.hasTheTime()) nowSafelyTrueTime else max(lastTrueTime, nowSafelyTrueTime)
    }

    /**
     * to check if the System Time is altered:
     * compares the System Time with the true time when it is available (and stores it),
     * otherwise checks whether the System Time is behind the stored last true time
     */
    fun checkSystemTimeDrift(): Boolean {
        val systemTime = System.currentTimeMillis()
        if (trueTime.hasTheTime()) {
            val trueTimeMillis = trueTime.nowTrueOnly().time
            val diffTime = systemTime - trueTimeMillis
            // The stored value is refreshed only while true time is available.
            setLastTrueTime(trueTimeMillis)
            // A skew of more than 10 s either way counts as drift, e.g. 10001 ms does and 10000 ms
            // does not.
            return abs(diffTime) > DIFF_TIME_THRESHOLD_MILLIS
        } else {
            // Without true time, only a clock set back behind the last stored true time is
            // detected.
            return systemTime < getLastTrueTime()
        }
    }

    /**
     * get stored lastTrueTime
     */
    private fun getLastTrueTime(): Long {
        var lastTrueTime: Long
        try {
            lastTrueTime = pref.getLong(KEY_LAST_TRUE_TIME, 0)
        } catch (tr: Exception) {
            // A failed read is treated like no stored value, so max() then picks the current time.
            lastTrueTime = 0
        }
        return lastTrueTime
    }

    private fun setLastTrueTime(value: Long) {
        pref.edit().putLong(KEY_LAST_TRUE_TIME, value).apply()
    }

}
