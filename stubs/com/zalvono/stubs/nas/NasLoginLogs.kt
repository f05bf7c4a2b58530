// Stand-in for the NAS's login records, added to a NasServer with addApi: SYNO.Core.NormalUser get
// (password_last_change, in days since the epoch), SYNO.SecurityAdvisor.LoginActivity.User get (the
// abnormal sign-ins) and SYNO.Core.SyslogClient.PersonalActivity loginhistory (the other sign-ins),
// both newest first and paged by offset and limit. It wraps the server's SYNO.API.Auth login, so the
// log grows with each sign-in made on the stand-in (with the client's address and browser): a failed
// one is recorded as an attempt that did not sign in, which the logs leave out, and a successful one
// after failed ones is abnormal. Each log lists the sign-ins of the caller's account (the session of
// NasAccounts).
package com.zalvono.stubs.nas

import com.zalvono.stubs.nas.NasServer.ApiError
import com.zalvono.stubs.nas.NasServer.Handler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NasLoginLogs(private val accounts: NasAccounts) {

    class Entry(val account: String, val time: Long, val abnormal: Boolean, val ip: String, val browser: String, val signedIn: Boolean = true)

    /** Every sign-in and failed attempt, oldest first; times are in seconds and strictly increasing. */
    val entries: MutableList<Entry> = java.util.Collections.synchronizedList(mutableListOf())
    /** The day (since the epoch) the users' password was last changed. */
    @Volatile var passwordLastChangeDay = 0
    private val failures = HashMap<String, Int>()

    init {
        val nas = accounts.nas
        val auth = nas.apis.getValue("SYNO.API.Auth")
        val login = auth.methods.getValue("login")
        nas.addApi("SYNO.API.Auth", auth.path, auth.minVersion, auth.maxVersion, auth.methods + ("login" to Handler { request ->
            val account = request.string("account") ?: ""
            val answer = try {
                login.handle(request)
            } catch (e: ApiError) {
                synchronized(failures) { failures[account] = (failures[account] ?: 0) + 1 }
                record(account, false, request, false)
                throw e
            }
            val signedIn = answer as? Map<*, *>
            val name = signedIn?.get("account") as? String ?: account
            val abnormal = synchronized(failures) { (failures.remove(name) ?: 0) > 0 }
            record(name, abnormal, request, true)
            answer
        }))
        nas.addApi("SYNO.Core.NormalUser", "entry.cgi", 1, 2, mapOf("get" to Handler {
            mapOf(
                "disallowchpasswd" to false, "editable" to true, "email" to "", "fullname" to "",
                "OTP_enable" to false, "OTP_enforced" to false, "password_last_change" to passwordLastChangeDay, "username" to accounts.caller(it)
            )
        }))
        nas.addApi("SYNO.SecurityAdvisor.LoginActivity.User", "entry.cgi", 1, 1, mapOf("get" to Handler { request ->
            page(request, true) { entry ->
                mapOf(
                    "time" to entry.time, "type" to "abnormal_login", "severity" to "warning",
                    "abnormal_login_info" to mapOf(
                        "browser" to entry.browser, "country" to "", "latitude" to 0.0, "longitude" to 0.0,
                        "os" to "", "protocol" to "https", "src_ip" to entry.ip
                    )
                )
            }
        }))
        nas.addApi("SYNO.Core.SyslogClient.PersonalActivity", "entry.cgi", 1, 1, mapOf("loginhistory" to Handler { request ->
            val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
            page(request, false) { entry ->
                mapOf(
                    "country" to "", "db_path" to "", "event" to "sign in", "id" to entry.time, "ip" to entry.ip,
                    "is_public_ip" to false, "level" to "info", "protocol" to "https",
                    "time" to format.format(Date(entry.time * 1000)), "user" to entry.account
                )
            }
        }))
    }

    private fun record(account: String, abnormal: Boolean, request: NasServer.ApiRequest, signedIn: Boolean) = synchronized(entries) {
        val now = System.currentTimeMillis() / 1000
        entries.add(Entry(account, maxOf(now, (entries.lastOrNull()?.time ?: 0) + 1), abnormal, request.clientIp, request.userAgent, signedIn))
    }

    /** The entries of one log of the caller's account, newest first, from offset to offset + limit. */
    private fun page(request: NasServer.ApiRequest, abnormal: Boolean, item: (Entry) -> Any): Any {
        val account = accounts.caller(request)
        val log = synchronized(entries) { entries.filter { it.signedIn && it.abnormal == abnormal && it.account == account }.reversed() }
        val offset = request.string("offset")?.toIntOrNull() ?: 0
        val limit = request.string("limit")?.toIntOrNull() ?: log.size
        if (offset < 0 || limit < 0) throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
        return mapOf("total" to log.size, "items" to log.drop(offset).take(limit).map(item))
    }
}
