// Stand-in for com.franmontiel:PersistentCookieJar (cache.CookieCache), which no registry here serves.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache : MutableIterable<Cookie> {
    /** Adds the cookies, each replacing a cached one of the same name, domain and path. */
    fun addAll(cookies: Collection<Cookie>)

    fun clear()
}
