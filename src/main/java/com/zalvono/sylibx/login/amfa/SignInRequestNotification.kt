/*
 * Turns a push message's JSON payload into an Intent for TransparentActivity when it is a sign-in
 * request, and can cancel the shown sign-in notification. getAuthRequestIntent parses the payload,
 * decides silence from AMFA availability, and calls decode, which opens the sealed data with the
 * key pair stored for the authenticator. Failures yield null rather than an exception.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Base64
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

object SignInRequestNotification {
    private const val CHANNEL_ID = "sign_in_request"

    fun getAuthRequestIntent(context: Context, message: String?): Intent? {
        // Any exception here, including ones decode throws outside its own runCatching such as
        // malformed Base64, makes the method return null.
        return runCatching {

            val messagePayload = Gson().fromJson(message, NotificationVo.Payload::class.java)
            // The data type does not contain ExtraData.
            val extraData =
                messagePayload?.extraData ?: return@runCatching null

            if (!extraData.isAuthRequestType) return@runCatching null // not auth request message.

            // Forced silent when AmfaHelper reports no usable AMFA for this authenticator;
            // otherwise silent only if isSilent is true, so null counts as false.
            val isSilent = when {
                !AmfaHelper.isAmfaAvailable(
                    context = context,
                    authenticatorId = extraData.authenticatorId) -> true
                else -> messagePayload.extraData.isSilent == true
            }

            val signInVo = when {
                extraData.encryptedData.isNullOrBlank() -> null
                else -> decode(context, extraData.encryptedData, extraData.authenticatorId)
            }

            Intent(context, TransparentActivity::class.java).apply {
                putExtra("authenticator_id", extraData.authenticatorId)
                putExtra("is_silent", isSilent)
                // The cast selects the Parcelable overload of putExtra, so a null signInVo is
                // stored as a null extra.
                putExtra("sign_in_request_vo", signInVo as Parcelable?)
                // NEW_TASK is needed because the context need not be an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }.getOrNull()
    }

    /**
     * Remove current shown sign_in_request notifications in system's notification services.
     */
    fun clearSignInRequestNotifications(context: Context) {
        NotificationManagerCompat.from(context).cancel(CHANNEL_ID.hashCode())
    }

    /**
     * Decrypt the content of notification.
     */
    private fun decode(
        context: Context,
        encryptedData: String?,
        authenticatorId: String?
    ): SignInVerdictWebApi.SignInRequestVo? {
        val encrypt = encryptedData ?: return null
        val aid = authenticatorId ?: return null

        val decoded = String(Base64.decode(encrypt, Base64.NO_WRAP or Base64.URL_SAFE))

        val encryptedVo = Gson().fromJson(decoded, EncryptedNotificationVo::class.java)
        // Only version "1" crypto_box_seal payloads are accepted; the empty-string defaults make
        // missing fields fail these checks.
        if (encryptedVo.function != "crypto_box_seal") return null
        if (encryptedVo.version != "1") return null

        val model = AmfaRepositry(context).getAmfa(aid) ?: return null

        return runCatching {
            val decrypted = SodiumHelper.sealOpen(
                cipher = encryptedVo.cipherText,
                publicKey = model.publicKey,
                secretKey = model.secretKey)

            Gson().fromJson(decrypted, SignInVerdictWebApi.SignInRequestVo::class.java)
        }.getOrNull()
    }

    private data class EncryptedNotificationVo(
        @SerializedName("authenticator_id")
        val authenticatorId: String = "",
        @SerializedName("ciphertext")
        val cipherText: String = "",
        val function: String = "",
        val version: String = "",
    )
}
