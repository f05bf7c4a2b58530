/*
 * Parses an incoming push message into a payload and routes it by type. Suspicious sign-in alerts
 * are decoded and shown as their own notification. Sign-in requests are matched against a stored
 * authenticator and checked for verdictability. They then go either by local broadcast to
 * SignInRequestService, when that service is running, or out as a system notification. On token
 * refresh the new token is stored, then accounts are re-paired on IO, or everything is unpaired
 * when no account exists or the token is empty.
 */
package com.zalvono.securesignin.sns

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.auth.SignInRequestService
import com.zalvono.securesignin.ui.auth.AuthItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * SNS Push Notification Receiver
 */
class SNSMessageReceiver(private val context: Context) {

    fun notifyReceivedMessage(message: String) {
        try {
            // Captured before parsing, so the arrival period measured later does not include the
            // decoding time.
            val receivedAtInSec = System.currentTimeMillis() / 1000
            val payload = Gson().fromJson(message, NotificationVo.Payload::class.java)

            // Payloads with empty message text are dropped before any other check.
            if (TextUtils.isEmpty(payload.getMessage())) return

            // Abnormal-login payloads always return here, and a notification is shown only when
            // decode yields a non-null result.
            if (payload.extraData?.isAbnormalLoginType() == true) {
                val encodeStr = payload.extraData.encryptedData
                SuspiciousSignInUtil.decode(context, encodeStr)?.let {
                    FirebaseAnalyticsUtil.logAbnormalLoginEvent()
                    NotificationHelper.sendSuspiciousSignInNotification(context, payload, it)
                }
                return
            }

            //Check if verdictable
            val firstOrNull = payload.extraData?.authenticatorId?.let { authenticatorId ->
                AuthRepository.dataOrEmpty.firstOrNull { it.authenticatorId == authenticatorId }
            }
            // Also null when extraData or its authenticatorId is null, or when no stored model has
            // that id.
            if (firstOrNull == null) {
                Log.d(TAG, "Invalid authenticator id, notification message was ignored")
                return
            }
            // A model with a null status counts as not verdictable.
            val canVerdict = firstOrNull.status?.isVerdictable() ?: false
            if (!canVerdict) {
                Log.d(TAG, "can not verdict, notification message was ignored")
                return
            }

            val signInRequestVo = SignInRequestNotification.getSignInRequest(payload.extraData)
            // While SignInRequestService is running, the request is handed to it by local
            // broadcast and no system notification is posted.
            if (isServiceRunning(SignInRequestService::class.java)) {
                val localIntent = Intent(BROADCAST_SIGN_IN_NOTIFICATION)
                payload.extraData.authenticatorId?.let {
                    localIntent.putExtra("authenticator_id",
                            payload.extraData.authenticatorId)
                }
                localIntent.putExtra("sign_in_request_vo", signInRequestVo)
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
            } else {
                if (signInRequestVo != null) {
                    val timestamp = signInRequestVo.timestamp
                    val nowInSec = System.currentTimeMillis() / 1000

                    // "Period" means a time difference between "When an SNS server sent a notification"
                    // and "When a client received the notification"
                    val arrivalPeriod = (receivedAtInSec - timestamp)

                    // "Processing period" means a time difference between "When an SNS server sent
                    // a notification" and "When a client decrypted the encrypted content of the
                    // notification"
                    val processingPeriod = (nowInSec - timestamp)
                    // Example: timestamp 1000, received at 1005 and now 1020 give an arrival of 5s
                    // and processing of 20s, which lies in 11..99 and is recorded; 10s or 100s
                    // would not be.
                    if (processingPeriod in 11L..99L) {
                        val serviceName = firstOrNull.service?.name ?: "Unknown service"
                        val message = "Sent by: $serviceName. Timestamp: $timestamp. Peroid: " +
                                "${arrivalPeriod}s (Arrived), ${processingPeriod}s (Decrypted)"
                        FirebaseAnalyticsUtil.recordException(SnsTookALongTimeException(message), message)
                    }
                }

                // Silent AMFA requests return with no notification; otherwise the template depends
                // on whether the request is AMFA and on the account's service.
                val requestType = when {
                    signInRequestVo != null && signInRequestVo.isAmfa -> {
                        if (payload.extraData.isSilent == true)
                            return

                        if (firstOrNull.service == AuthService.SA)
                            R.string.notification_request_for_amfa_on_sa
                        else
                            R.string.notification_request_for_amfa
                    }
                    else -> {
                        when (firstOrNull.service) {
                            AuthService.C2 -> R.string.notification_request_for_account_on_c2
                            AuthService.SA -> R.string.notification_request_for_account_on_sa
                            else -> R.string.notification_request_for_account
                        }
                    }
                }
                // Fills the _ACCOUNT_ and _HOSTNAME_ placeholders of the chosen template from the
                // matched model.
                val message = context.getString(requestType)
                        .replace("_ACCOUNT_", firstOrNull.account)
                        .replace("_HOSTNAME_", AuthItem.getName(firstOrNull))

                // Repeat requests for the same authenticator and hardware id get the same
                // notification id.
                NotificationHelper.sendNotification(context, payload, message, signInRequestVo,
                        getSignInRequestNotificationId(firstOrNull))
            }
        } catch (e: JSONException) {
            // Every exception is printed and swallowed, so callers never see a parsing or routing
            // failure.
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on a new Main scope; the returned Job lets the caller wait for or cancel the
     * re-pairing.
     */
    fun onNewToken(token: String): Job = CoroutineScope(Dispatchers.Main).launch {
        Log.d(TAG, "Refreshed token: $token")

        //check if haven't paired an account yet
        val authModels = AuthRepository.dataOrEmpty
        val isAccountExisted = authModels.isNotEmpty()
        val snsManager = SNSManager(context)
        // Stored before the branch, so the new id is kept even when everything is unpaired
        // afterwards.
        snsManager.updateRegistrationId(token)

        if (isAccountExisted && token.isNotEmpty()) {
            // Each stored model's registrationToken is cleared and the list saved before
            // checkSNSPair runs on IO.
            authModels.forEach {
                it.registrationToken = null
                AuthRepository.updateData(it)
            }
            AuthRepository.saveData(context)

            // New registration ID should be uploaded to back-end
            withContext(Dispatchers.IO) {
                SNSManager.checkSNSPair(context)
            }

        } else {
            // Unpair everything when there is no account or the token is empty
            withContext(Dispatchers.IO) {
                snsManager.unPairAll()
            }
        }
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for every running service; the match compares fully qualified
        // class names.
        return manager.getRunningServices(Integer.MAX_VALUE).any {
            serviceClass.name == it.service.className
        }
    }

    private fun getSignInRequestNotificationId(authModel: AuthModel): Int {
        // Combine aid and hwId to make the id
        return (authModel.authenticatorId + authModel.hwId).hashCode()
    }

    companion object {
        private const val TAG = "SNSMessageReceiver"
        /**
         * Action of the local broadcast sent while SignInRequestService is running; it carries
         * authenticator_id and sign_in_request_vo extras.
         */
        const val BROADCAST_SIGN_IN_NOTIFICATION = "sign_in_notification"

    }

    private class SnsTookALongTimeException(msg: String) : Exception(msg)
}
