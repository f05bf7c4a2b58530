/*
 * Reports whether the caller runs in the app's main process by finding the current pid, under the
 * package name, among the running processes.
 */
package com.zalvono.securesignin

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object Utils {

    @Suppress("DEPRECATION")
    fun isMainProcess(context: Context): Boolean {
        // Returns false instead of throwing when the service or the process list is unavailable.
        val manager = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?) ?: return false
        val appProcesses = manager.runningAppProcesses ?: return false
        val packageName = context.packageName
        val myPid = Process.myPid()
        appProcesses.forEach {
            if (it.pid == myPid && packageName == it.processName) {
                return true
            }
        }
        return false
    }
}
