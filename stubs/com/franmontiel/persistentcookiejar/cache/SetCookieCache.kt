// Stand-in for com.franmontiel:PersistentCookieJar (cache.SetCookieCache), which no registry here serves.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * A cookie cache where a cookie replaces any cached one of the same name, domain, path, secure
 * and host-only flags.
 */
class SetCookieCache : CookieCache {

    private val cookies = LinkedHashMap<String, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        cookies.forEach { this.cookies[identity(it)] = it }
    }

    override fun clear() {
        cookies.clear()
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()

    private fun identity(cookie: Cookie) =
        "${cookie.name}|${cookie.domain}|${cookie.path}|${cookie.secure}|${cookie.hostOnly}"
}
