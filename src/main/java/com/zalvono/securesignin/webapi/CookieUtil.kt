/*
 * Maps each URL and account pair to a stable SharedPreferences file name for that pair's cookies,
 * and can empty that file again. getCookieName looks in the "cookies" preferences for a name
 * stored under an id built from the URL-encoded url and account. If none is stored, it derives one
 * from a SHA-1 of that id and saves it. removeCookie clears the named file and drops the mapping.
 */
package com.zalvono.securesignin.webapi

import android.content.Context
import com.zalvono.securesignin.App
import java.net.URLEncoder
import java.security.MessageDigest

object CookieUtil {
    private const val FILE_NAME = "cookies"
    private fun getId(url: String, account: String): String = "cookie-${URLEncoder.encode(url, "UTF-8")}-${URLEncoder.encode(account, "UTF-8")}"
    fun getCookieName(url: String, account: String): String {
        val sharedPreferences = App.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val id = getId(url, account)

        var name = sharedPreferences.getString(id, null)
        if (name != null) {
            return name
        }

        // The name is "cookie-" plus the 20-byte SHA-1 of the id as 40 hex digits, 47 characters
        // in all.
        val md = MessageDigest.getInstance("SHA-1")
        val digest = md.digest(id.toByteArray())
        name = String.format("cookie-%s", toHexString(digest))

        // Once stored, later calls return this name from the lookup above without hashing again.
        sharedPreferences.edit().putString(id, name).apply()

        return name
    }

    fun removeCookie(context: Context, url: String, account: String) {
        val sharedPreferences = App.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val id = getId(url, account)
        val cookieName = sharedPreferences.getString(id, null)
        // With no stored mapping nothing is cleared, because the cookie file name is only known
        // through this entry.
        if (cookieName != null) {
            context.getSharedPreferences(cookieName, Context.MODE_PRIVATE).edit().clear().apply()
            if (sharedPreferences.contains(id))
                sharedPreferences.edit().remove(id).apply()
        }
    }

    private fun toHexString(bytes: ByteArray): String {
        // %02x pads each byte to two lowercase digits and prints a negative byte unsigned, so 0x0a
        // gives "0a" and -1 gives "ff".
        return bytes.joinToString("") { String.format("%02x", it) }
    }
}
