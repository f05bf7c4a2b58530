/*
 * Reacts to relay record changes for a server by moving saved login cookies to the server's newly
 * resolved address, and clears a record whose connection fails. The onConnectivityChanged override
 * passes its arguments straight to onUpdateRelayRecord. That companion function reads the accounts
 * in AuthRepository and rewrites their cookies through AppConnectionManager or AppCookieUtil. It
 * then sends a local BROADCAST_UPDATE_COOKIE broadcast.
 */
package com.zalvono.securesignin.auth

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.core.webapi.AppCookieUtil
import com.zalvono.sylibx.syhttp3.relay.RelayRecord
import com.zalvono.sylibx.syhttp3.relay.RelayRecordKey
import com.zalvono.sylibx.syhttp3.relay.RelayService
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil

import java.io.IOException

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class ConnectivityService : RelayService() {

    override fun onConnectivityChanged(
        recordKey: RelayRecordKey,
        oldRecord: RelayRecord,
        newRecord: RelayRecord,
    ) {
        onUpdateRelayRecord(
            context = this,
            recordKey = recordKey,
            oldRecord = oldRecord,
            newRecord = newRecord,
        )
    }

    override fun onConnectFail(
        ioe: IOException,
        recordKey: RelayRecordKey,
        record: RelayRecord,
    ) {
        // The base handling runs first, and the stored relay record for this key is cleared
        // afterwards.
        super.onConnectFail(ioe, recordKey, record)
        // Clear the relay record associated with the recordKey
        RelayUtil.clearRelayRecord(recordKey)
    }

    override val relayRecordKey: RelayRecordKey?
        get() = null

    companion object {
        /**
         * This must match the id ConnectivityReceiver passes to enqueueWork, because
         * JobIntentService expects one job id per service class.
         */
        const val JOB_ID = 7

        const val BROADCAST_UPDATE_COOKIE = "update_cookie"

        /**
         * Handle the record update event for quick connect. When the resolved host changes, the
         * cookies of the matching accounts are cloned from the old url to the new url (or all
         * cookies are cloned to the new url if there is no old url), and cookies of every other
         * uri are removed.
         */
        fun onUpdateRelayRecord(
            context: Context,
            recordKey: RelayRecordKey?,
            oldRecord: RelayRecord?,
            newRecord: RelayRecord?,
        ) {
            // A null or empty serverId throws IllegalArgumentException, and so does a missing new
            // URL, but the old URL may be null.
            val serverId = requireNotNull(recordKey?.serverId) { "serverId is null" }
            require(serverId.isNotEmpty()) { "serverId is empty" }

            val oldUrl = oldRecord?.realURL
            val newUrl = requireNotNull(newRecord?.realURL) { "new url is null" }

            // If the old and new hosts match ignoring case, nothing is logged, cloned or
            // broadcast. A null oldUrl gives a null left side, which differs from any non-null new
            // host, so a first resolution carries on.
            if (oldUrl?.toURI()?.host.equals(newUrl.toURI().host, ignoreCase = true)) {
                return
            }
            FirebaseAnalyticsUtil.logQCResolveEvent(newRecord.connectivity)

            // Clone the cookies of the non-C2 accounts on this server
            AuthRepository.dataOrEmpty
                .filter { it.service != AuthService.C2 && it.url.isNotBlank() }
                .filter { it.address.equals(serverId, ignoreCase = true) }
                .forEach { authModel ->
                    var httpUrl: HttpUrl
                    // A stored URL that okhttp cannot parse skips only that account, and the other
                    // accounts are still handled.
                    try {
                        httpUrl = authModel.url.toHttpUrl()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@forEach
                    }
                    val appConnectionManager = AppConnectionManager(
                        context,
                        httpUrl,
                        authModel.account,
                        authModel.address,
                    )
                    // Cookies are removed only in the old-URL branch, after cloning, so the
                    // cookies just copied to the new URI survive.
                    if (oldUrl == null) {
                        AppCookieUtil.cloneAllCookieToNewURI(newUrl.toURI(), appConnectionManager)
                    } else {
                        appConnectionManager.cloneCookieByUri(
                            oldUrl.toURI(),
                            newUrl.toURI(),
                        )
                        appConnectionManager.removeCookieExcept(newUrl.toURI())
                    }
                }

            // The broadcast is sent once per call, after all matching accounts are processed, even
            // when none matched.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(BROADCAST_UPDATE_COOKIE))
        }
    }
}
