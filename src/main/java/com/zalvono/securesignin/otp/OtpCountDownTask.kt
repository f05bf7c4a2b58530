/*
 * Calls the listener on the main thread every 100 ms until stop(); restart() resumes at once.
 */
package com.zalvono.securesignin.otp

import android.os.Handler
import android.os.Looper

class OtpCountDownTask: Runnable {
    var listener: Listener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var shouldStop = false

    interface Listener {
        fun onCountDown()
    }

    override fun run() {
        if (shouldStop) return
        listener?.onCountDown()
        handler.postDelayed(this, 100L)
    }

    fun restart() {
        // Clearing pending posts first stops two callback chains from overlapping.
        handler.removeCallbacks(this)
        shouldStop = false
        run()
    }

    fun stop() {
        shouldStop = true
    }

}
