/*
 * Builds and posts the app's notifications: plain local messages, suspicious sign-in alerts that
 * open SuspiciousSignInActivity, and sign-in requests that open TransparentActivity and may carry
 * action buttons. Each send path returns early on an empty message, picks an AppChannel from the
 * payload's extra data, makes sure that channel exists, starts from a shared base builder, then
 * posts the notification and reposts a group summary for the channel. The channel id is also the
 * group key and, hashed, the summary's notification id, so a channel's notifications bundle under
 * one summary. updateNotificationChannelLocale refreshes the names of channels that already exist.
 */
package com.zalvono.securesignin.sns

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.annotation.ColorInt
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.authverdict.TransparentActivity
import com.zalvono.securesignin.ui.suspicioussignin.SuspiciousSignInActivity

object NotificationHelper {
    @ColorInt
    private fun getNotificationColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.primaryColor)
    }

    fun sendLocalNotification(context: Context, msg: String) {
        val payload = NotificationVo.Payload(msg, null)
        // The id comes from the text, so posting the same message again replaces the earlier
        // notification instead of adding one; two texts with the same hash also replace each
        // other.
        val notificationId = msg.hashCode()
        sendNotification(context, payload, msg, null, notificationId)
    }

    fun sendSuspiciousSignInNotification(context: Context, payload: NotificationVo.Payload, suspiciousSignInDetailVo: SuspiciousSignInDetailVo) {
        // Lazy, so the manager is only obtained once something is posted, after the empty-message
        // check.
        val notificationManager by lazy { NotificationManagerCompat.from(context) }
        // The same details give the same id and replace their earlier notification; what counts as
        // the same depends on the hashCode of SuspiciousSignInDetailVo.
        val notificationId: Int = suspiciousSignInDetailVo.hashCode()
        val msg = payload.getMessage()
        // Returns before any channel is created or anything is posted.
        if (TextUtils.isEmpty(msg)) return
        val channel = getChannel(payload)
        createNotificationChannelAfterOreo(context, channel)
        val builder = createBaseNotificationBuilder(context, channel.id)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        builder.setContentText(msg)
        val intent = Intent(context, SuspiciousSignInActivity::class.java).apply {
            putExtra("sign_in_vo", suspiciousSignInDetailVo)
            // Null when the payload has no extra data, so the extra is then put as null.
            putExtra("format_version", payload.extraData?.formatVersion)
        }
        // Extras are not part of PendingIntent identity: the notification id as request code keeps
        // each notification's own extras.
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        builder.setGroup(channel.id)
        notificationManager.notify(notificationId, builder.build())
        sendGroupSummary(notificationManager, context, channel)
    }

    fun sendNotification(context: Context, payload: NotificationVo.Payload, msg: String?, signInRequestVo: SignInVerdictWebApi.SignInRequestVo?, notificationId: Int) {
        val notificationManager by lazy { NotificationManagerCompat.from(context) }
        if (TextUtils.isEmpty(msg)) return

        val channel = getChannel(payload)
        createNotificationChannelAfterOreo(context, channel)
        val builder = createBaseNotificationBuilder(context, channel.id)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        builder.setContentText(msg)
        val intent = Intent(context, TransparentActivity::class.java).apply {
            // CLEAR_TASK clears any existing task for the activity, so TransparentActivity starts
            // at the root of a fresh task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            action = "com.zalvono.securesignin.SHOW_REQUEST"

            payload.extraData?.authenticatorId?.let {
                putExtra("authenticator_id", it)
            }
            signInRequestVo?.let {
                putExtra("sign_in_request_vo", it)
            }
        }

        val extraData = payload.extraData
        if (extraData != null) {
            val wearableExtender = NotificationCompat.WearableExtender()

            // Don't add approve actions, if it's an amfa request
            val authenticatorId = extraData.authenticatorId
            // A null signInRequestVo counts as not AMFA, because null != true holds, so buttons
            // still appear whenever an authenticator id is present.
            if (authenticatorId != null && signInRequestVo?.isAmfa != true) {
                // Actions are built twice by the same call: the last argument false gives the
                // phone's buttons, true the wearable's.
                val notActionButtons =
                    SignInRequestNotification.createActions(context, notificationId, authenticatorId, signInRequestVo, false)
                notActionButtons.forEach { builder.addAction(it) }

                val wearableActions =
                    SignInRequestNotification.createActions(context, notificationId, authenticatorId, signInRequestVo, true)
                wearableExtender.addActions(wearableActions)
                // The tap intent is marked unavailable on the wearable while it is offline.
                wearableExtender.setContentIntentAvailableOffline(false)
                // The extender is applied only in this branch, so notifications without action
                // buttons carry no wearable settings.
                builder.extend(wearableExtender)
            }
        }

        // Open transparent activity when tapping the notification.
        builder.setContentIntent(createActivityPendingIntent(context, intent, notificationId))

        builder.setGroup(channel.id)
        notificationManager.notify(notificationId, builder.build())
        sendGroupSummary(notificationManager, context, channel)
    }

    /**
     * The notification id is the request code, so each notification keeps its own extras.
     */
    private fun createActivityPendingIntent(context: Context, intent: Intent, notificationId: Int): PendingIntent {
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun createBaseNotificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId)
        builder.apply {
            setSmallIcon(R.drawable.ic_notification)
            setContentTitle(context.getString(R.string.app_name))
            setColor(getNotificationColor(context))
            // Tapping the notification also dismisses it.
            setAutoCancel(true)
        }
        return builder
    }

    private fun createNotificationChannelAfterOreo(context: Context, channel: AppChannel) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left untouched, so later changes to its name or importance here
        // do not reach it; names are refreshed by updateNotificationChannelLocale.
        if (manager.getNotificationChannel(channel.id) != null) return
        manager.createNotificationChannel(
            NotificationChannel(channel.id, context.getString(channel.stringResId), channel.importance))
    }

    fun updateNotificationChannelLocale(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        AppChannel.values().forEach {
            // Only channels already created are refreshed; the others get the current locale's
            // name when they are first created.
            manager.getNotificationChannel(it.id) ?: return@forEach
            // Creating a channel with an existing id updates its name instead of adding a second
            // channel.
            manager.createNotificationChannel(
                NotificationChannel(it.id, context.getString(it.stringResId), it.importance))
        }
    }

    private fun sendGroupSummary(notificationManager: NotificationManagerCompat, context: Context, channel: AppChannel) {
        val builder = createBaseNotificationBuilder(context, channel.id)
        builder.setGroup(channel.id)
        builder.setGroupSummary(true)
        // A fixed id per channel, so each send reposts the same summary instead of stacking new
        // ones.
        notificationManager.notify(channel.id.hashCode(), builder.build())
    }

    private fun getChannel(payload: NotificationVo.Payload): AppChannel {
        val extraData = payload.extraData
        // Abnormal-login wins: extra data that is both abnormal-login and local type goes to
        // SUSPICIOUS_SIGN_IN, while null extra data or any other type falls through to
        // SIGN_IN_REQUEST.
        if (extraData != null && extraData.isAbnormalLoginType()) {
            return AppChannel.SUSPICIOUS_SIGN_IN
        } else {
            val extraData = payload.extraData
            if (extraData != null && extraData.isLocalNotificationType()) {
                return AppChannel.DEFAULT
            }
        }
        return AppChannel.SIGN_IN_REQUEST
    }
}
