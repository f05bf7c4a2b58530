// Stand-in for com.franmontiel:PersistentCookieJar (ClearableCookieJar), which no registry here serves.
package com.franmontiel.persistentcookiejar

import okhttp3.CookieJar

interface ClearableCookieJar : CookieJar {
    /** Drops the cookies that live only for this session. */
    fun clearSession()

    /** Drops every cookie, persisted ones included. */
    fun clear()
}
