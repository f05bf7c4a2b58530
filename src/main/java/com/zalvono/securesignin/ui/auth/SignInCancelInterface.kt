package com.zalvono.securesignin.ui.auth

import kotlinx.coroutines.Job

/**
 * A screen or view model whose sign-in runs as a job that the user may cancel.
 */
interface SignInCancelInterface {
    var loginJob: Job?

    /** Cancels the running sign-in; true when one was running. */
    fun cancelLogin(): Boolean {
        val job = loginJob ?: return false
        loginJob = null
        val wasActive = job.isActive
        job.cancel()
        return wasActive
    }
}
