/*
 * Turns an encrypted push payload into a SuspiciousSignInDetailVo. It decodes URL-safe Base64 to a
 * JSON envelope and accepts only function "crypto_box_seal" with version "1". It then tries to
 * open the ciphertext with each stored authenticator whose id matches the envelope. The first
 * successful decryption is returned; otherwise the result is null.
 */
package com.zalvono.securesignin.sns

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.login.SodiumHelper

object SuspiciousSignInUtil {
    fun decode(context: Context, encryptedData: String?): SuspiciousSignInDetailVo? {
        encryptedData ?: return null

        // Malformed Base64 or envelope JSON is not caught here, so those exceptions reach the
        // caller.
        val decodeData = Base64.decode(encryptedData, Base64.URL_SAFE or Base64.NO_WRAP)
        val jsonStr = String(decodeData, Charsets.UTF_8)
        val notificationVo = Gson().fromJson(jsonStr, EncryptedNotificationVo::class.java)
        if (notificationVo.function != "crypto_box_seal") return null
        if (notificationVo.version != "1") return null

        // More than one stored authenticator can share the id. With no match the loop is skipped
        // and null is returned.
        val authModelList = AuthRepository.dataOrEmpty
                .filter { it.authenticatorId == notificationVo.authenticatorId }

        // try all authenticators associated with notification
        for (authModel in authModelList) {
            try {
                // A key pair that fails to open or parse throws, is logged, and the next candidate
                // is tried.
                val notificationData = SodiumHelper.sealOpen(notificationVo.cipherText, authModel.publicKey, authModel.secretKey)
                val detailVo = Gson().fromJson(notificationData, SuspiciousSignInDetailVo::class.java)
                // Sets the id from the envelope, replacing any value from the decrypted JSON.
                detailVo.authenticatorId = notificationVo.authenticatorId
                return detailVo
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
}
