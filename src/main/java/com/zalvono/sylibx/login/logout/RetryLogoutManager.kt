package com.zalvono.sylibx.login.logout

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylibx.login.LoginManager
import com.zalvono.sylibx.login.api.AuthWebApi
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Keeps the sign-outs that failed (server unreachable, ...) and replays them later: revoke the
 * authenticator through the AMFA component, then log the session out.
 */
object RetryLogoutManager {
    private const val PREFS = "retry_logout"
    private const val KEY_PENDING = "pending"

    private class Pending(
        val address: String,
        val account: String,
        val url: String,
        val noise: NoiseData?,
        val authenticatorId: String?
    )

    /** Queues the sign-out of [loginData]; it needs the URL the account was reached at. */
    @Synchronized
    fun retryLogoutLater(context: Context, loginData: LoginData, authenticatorId: String?) {
        val url = loginData.baseUrl ?: return
        save(context, load(context) + Pending(loginData.userInputAddress, loginData.account, url.toString(), loginData.noise, authenticatorId))
    }

    /** Replays every queued sign-out; the ones that fail again stay queued. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun retryLogout(context: Context): Job = GlobalScope.launch(Dispatchers.IO) {
        val appContext = context.applicationContext
        val queued = synchronized(this@RetryLogoutManager) { load(appContext).also { save(appContext, emptyList()) } }
        val failed = queued.filterNot { runCatching { logout(appContext, it) }.isSuccess }
        // Entries queued while this ran are kept beside the ones that failed again.
        synchronized(this@RetryLogoutManager) { save(appContext, load(appContext) + failed) }
    }

    private suspend fun logout(context: Context, pending: Pending) {
        val session = SynoLoginUtil.getAuthSessionName(context)
        val loginData = LoginData(pending.address, pending.account, true, pending.url.toHttpUrl(), pending.noise)
        val conn = ConnectionManager(context, pending.url.toHttpUrl(), pending.account, pending.address)
        pending.noise?.let { conn.addInterceptor(AuthResumeInterceptor(conn, pending.account, it, session)) }
        conn.queryAllAsync()
        LoginManager.amfaRegisterable?.revoke(context, loginData, conn, pending.authenticatorId)
        conn.validate(AuthWebApi.logoutAsync(session, conn).await())
    }

    private fun load(context: Context): List<Pending> {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PENDING, null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<Pending>>() {}.type)
    }

    private fun save(context: Context, pending: List<Pending>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PENDING, Gson().toJson(pending)).apply()
    }
}
