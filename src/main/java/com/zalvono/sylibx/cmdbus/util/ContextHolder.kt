package com.zalvono.sylibx.cmdbus.util

import android.content.Context

/**
 * Keeps the application context, never an activity's.
 */
class ContextHolder(context: Context) {
    private val context: Context = context.applicationContext ?: context

    fun get(): Context = context
}
