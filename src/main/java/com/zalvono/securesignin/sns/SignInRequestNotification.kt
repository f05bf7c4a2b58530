/*
 * Turns a push payload into a sign-in request and builds the notification actions for it.
 * getSignInRequest passes the encrypted payload to decode, which opens it with the keys of every
 * stored authenticator whose id matches. createActions turns the result into an ordered list of
 * actions. Each action is built by createVerdictAction. An action either opens TransparentActivity
 * or sends a broadcast with the verdict to VerdictActionReceiver. clearSignInRequestNotifications
 * cancels the posted notifications by their channel-derived ids.
 */
package com.zalvono.securesignin.sns

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Base64

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.gson.Gson
import com.zalvono.securesignin.App
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.SignInVerdictHelper
import com.zalvono.securesignin.auth.SignInVerdictWebApi.SignInRequestVo
import com.zalvono.securesignin.authverdict.TransparentActivity
import com.zalvono.securesignin.authverdict.VerdictActionReceiver
import com.zalvono.securesignin.login.SodiumHelper
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import com.zalvono.sylibx.passcode.utils.PassCodeSettings

internal object SignInRequestNotification {
    private fun decode(encryptedData: String?, extraAuthenticatorId: String?): SignInRequestVo? {
        encryptedData ?: return null

        // The payload is URL-safe Base64 without line breaks; its decoded bytes are read as JSON.
        val bytes = Base64.decode(encryptedData, Base64.NO_WRAP or Base64.URL_SAFE)
        val str = String(bytes)
        val vo = Gson().fromJson(str, EncryptedNotificationVo::class.java)

        // Only sealed-box payloads of version "1" are accepted; any other function or version
        // yields null.
        if (vo.function != "crypto_box_seal") {
            return null
        }

        if (vo.version != "1") {
            return null
        }

        // An authenticatorId sent beside the payload takes precedence over the one inside it.
        val authenticatorId = extraAuthenticatorId ?: vo.authenticatorId

        var requestVo: SignInRequestVo? = null

        val list = AuthRepository.dataOrEmpty
        val authList = list.filter { it.authenticatorId == authenticatorId }

        // Each matching key pair is tried in turn. The first successful open wins. A failure is
        // printed and the next pair is tried, so null means no pair worked.
        for (auth in authList) {
            try {
                val ret = SodiumHelper.sealOpen(vo.cipherText, auth.publicKey, auth.secretKey)
                requestVo = Gson().fromJson(ret, SignInRequestVo::class.java)
                break
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return requestVo
    }

    fun getSignInRequest(extra: NotificationVo.Payload.ExtraDataBean): SignInRequestVo? {
        val encryptedData = extra.encryptedData

        // Both null and whitespace-only payloads return null without calling decode.
        if (encryptedData.isNullOrBlank()) {
            return null
        } else {
            return decode(encryptedData, extra.authenticatorId)
        }
    }

    /**
     * Create a list of actions for sign in request notification
     * WearOS: Each 2FA SN will have 1 action
     * Mobile: 2 actions (Deny, Approve). Other 2FA SN will be shown in TransparentActivity
     */
    fun createActions(
        context: Context,
        notificationId: Int,
        authenticatorId: String,
        signInRequestVo: SignInRequestVo?,
        isWearable: Boolean = false
    ): List<NotificationCompat.Action> {
        val actions = mutableListOf<NotificationCompat.Action>()
        // Without a request there is nothing to act on, so an empty list is returned.
        if (signInRequestVo == null) {
            return actions
        }

        val verifyNum = signInRequestVo.verifyNumbers
        if (isWearable && !verifyNum.isNullOrEmpty()) {
            // WearOs: create action for each 2FA served number
            verifyNum.forEach { num ->
                actions.add(createVerdictAction(context, notificationId, authenticatorId, signInRequestVo, false, isWearable, num))
            }
        } else {
            // default action
            actions.add(createVerdictAction(context, notificationId, authenticatorId, signInRequestVo, false, isWearable, null))
        }

        // deny action
        val denyAction = createVerdictAction(context, notificationId, authenticatorId, signInRequestVo, true, isWearable, null)

        // Order differs by device. On mobile the result is Deny then Approve. On a wearable, with
        // numbers such as 3 and 7, it is "3", "7", Deny.
        if (isWearable) {
            actions.add(denyAction)
        } else {
            actions.add(0, denyAction)
        }

        return actions
    }


    private fun createVerdictAction(
            context: Context,
            notificationId: Int,
            authenticatorId: String,
            signInRequestVo: SignInRequestVo,
            isNegativeAction: Boolean = false,
            isWearable: Boolean = false,
            verifyNumber: Int? = null,
    ): NotificationCompat.Action {

        var actionTitle: String
        var actionIcon: Int
        var requestCode: Int
        // Every action approves unless it is the deny action.
        var verdict = SignInVerdictHelper.VERDICT_APPROVE

        if (isNegativeAction) {
            actionTitle = context.getString(R.string.auth_request_deny)
            actionIcon = R.drawable.ic_notification_deny
            requestCode = 1
            verdict = SignInVerdictHelper.VERDICT_DENY
        } else {
            if (verifyNumber != null) {
                actionTitle = verifyNumber.toString()
                actionIcon = 0
            } else {
                actionTitle = context.getString(R.string.auth_request_approve)
                actionIcon = R.drawable.ic_notification_approve
            }

            requestCode = 2
        }
        // The request code keeps each action's PendingIntent distinct. Deny adds 1 and approve
        // adds 2, then 10 per verify number. For example, approve with number 7 gives 2 + 70 +
        // 1000 × hash. Int overflow from the hash term wraps silently.
        requestCode += 10 * (verifyNumber ?: 0)
        requestCode += 1000 * signInRequestVo.hashCode()

        // If device is not ScreenLock protected or if Wear, tap action will directly approve
        val needPin = (PassCodeSettings.getPassCodeEnable() || (SettingsPrefModel.screenLockRequired && ScreenLockUtil.hasScreenLockFeature(context))) && !isNegativeAction && !isWearable

        // hasVerifyNumber is only true on mobile devices. Hide all other 2FA numbers in TransparentActivity
        val hasVerifyNumber = !isNegativeAction && signInRequestVo.verifyNumbers != null && !isWearable

        val pendingIntent: PendingIntent
        // A PIN check or shown verify numbers route the tap through TransparentActivity, which
        // receives no verdict extra. Otherwise the verdict is broadcast directly.
        if (needPin || hasVerifyNumber) {
            // show ask for permission Activity
            val intent = Intent(context, TransparentActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK starts the activity in a fresh task, which a
                // non-activity context needs.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                if (hasVerifyNumber) {
                    action = "com.zalvono.securesignin.SHOW_REQUEST"
                }
                putExtra("notification_id", notificationId)
                putExtra("authenticator_id", authenticatorId)
                putExtra("sign_in_request_vo", signInRequestVo)
            }
            // ONE_SHOT lets the intent fire only once, and IMMUTABLE stops the extras from being
            // changed when it is sent.
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            // post back a broadcast
            val intent = Intent(context, VerdictActionReceiver::class.java)
            intent.action = "com.zalvono.securesignin.VERDICT"
            intent.putExtra("notification_id", notificationId)
            intent.putExtra("authenticator_id", authenticatorId)
            intent.putExtra("sign_in_request_vo", signInRequestVo)
            intent.putExtra("verdict", verdict)
            // The number is added only for wearable number actions, since mobile approve actions
            // do not reach this branch with a number.
            if(verifyNumber != null) {
                intent.putExtra("verify_number", verifyNumber)
            }
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        }

        return NotificationCompat.Action.Builder(actionIcon, actionTitle, pendingIntent).build()
    }

    /**
     * Only notifications posted under the hash codes of these two channel ids are removed.
     */
    fun clearSignInRequestNotifications() {
        val nm = NotificationManagerCompat.from(App.applicationContext)
        nm.cancel(AppChannel.SIGN_IN_REQUEST.id.hashCode())
        nm.cancel(AppChannel.DEFAULT.id.hashCode())
    }
}
