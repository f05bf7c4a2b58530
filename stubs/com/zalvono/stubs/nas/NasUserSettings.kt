// Stand-in for a NAS user's own settings, added to a NasServer with addApi: SYNO.Core.NormalUser get
// and set (the e-mail address), SYNO.Core.Desktop.Initdata get_user_service (the session's auth
// type), SYNO.Auth.RescueEmail get and verify (the backup e-mail's state; verify records the mail
// sent) and SYNO.API.Auth.Key grant (a one-time tid for the change-password page, for the APIs the
// request allows). Each user has own settings; every call finds its user by the session (the caller of
// NasAccounts) and answers 119 without one. It replaces the NormalUser get of NasLoginLogs when both
// are added to one server. All state is in memory.
package com.zalvono.stubs.nas

import com.zalvono.stubs.nas.NasServer.ApiError
import com.zalvono.stubs.nas.NasServer.Handler
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class NasUserSettings(private val accounts: NasAccounts) {

    class Settings {
        @Volatile var email = ""
        /** Whether [email] was confirmed from its verification mail; a new address is unconfirmed. */
        @Volatile var verified = false
    }

    private val users = ConcurrentHashMap<String, Settings>()
    /** The addresses verification mails went to, in order. */
    val verificationMails = CopyOnWriteArrayList<String>()
    /** Grants made: tid to the allowed APIs as the request gave them. */
    val grants = ConcurrentHashMap<String, String>()

    /** The settings of [account]. */
    fun of(account: String): Settings = users.getOrPut(account) { Settings() }

    private fun caller(request: NasServer.ApiRequest): Settings = of(accounts.caller(request))

    init {
        val nas = accounts.nas
        nas.addApi("SYNO.Core.NormalUser", "entry.cgi", 1, 2, mapOf(
            "get" to Handler { request ->
                val account = accounts.caller(request)
                mapOf(
                    "disallowchpasswd" to false, "editable" to true, "email" to of(account).email, "fullname" to "",
                    "OTP_enable" to false, "OTP_enforced" to false, "password_last_change" to 0, "username" to account
                )
            },
            "set" to Handler { request ->
                val user = caller(request)
                val address = request.string("email") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
                if (address != user.email) {
                    user.email = address
                    user.verified = false
                }
                null
            }
        ))
        nas.addApi("SYNO.Core.Desktop.Initdata", "entry.cgi", 1, 1, mapOf(
            "get_user_service" to Handler { accounts.caller(it); mapOf("Session" to mapOf("authType" to "local")) }
        ))
        nas.addApi("SYNO.Auth.RescueEmail", "entry.cgi", 1, 1, mapOf(
            "get" to Handler { mapOf("verified" to caller(it).verified) },
            "verify" to Handler { request ->
                val user = caller(request)
                if (user.email.isEmpty()) throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
                verificationMails.add(user.email)
                mapOf("attempted" to true, "verified" to user.verified, "hasEmail" to true)
            }
        ))
        nas.addApi("SYNO.API.Auth.Key", "entry.cgi", 1, 7, mapOf(
            "grant" to Handler { request ->
                accounts.caller(request)
                val allowed = request.string("allow_apis") ?: throw ApiError(NasServer.ERR_NO_REQUIRED_PARAM)
                val tid = UUID.randomUUID().toString()
                grants[tid] = allowed
                mapOf("tid" to tid)
            }
        ))
    }
}
