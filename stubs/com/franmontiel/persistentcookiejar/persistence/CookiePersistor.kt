// Stand-in for com.franmontiel:PersistentCookieJar (persistence.CookiePersistor), which no registry here serves.
package com.franmontiel.persistentcookiejar.persistence

import okhttp3.Cookie

interface CookiePersistor {
    fun loadAll(): List<Cookie>

    /** Saves the cookies, each replacing a stored one of the same name, domain and path. */
    fun saveAll(cookies: Collection<Cookie>)

    fun removeAll(cookies: Collection<Cookie>)

    fun clear()
}
