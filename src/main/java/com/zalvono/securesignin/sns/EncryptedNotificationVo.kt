package com.zalvono.securesignin.sns

import com.google.gson.annotations.SerializedName

/**
 * The payload of encrypted notifications from SNS.
 */
data class EncryptedNotificationVo(
    @SerializedName("authenticator_id")
    val authenticatorId: String = "",
    @SerializedName("ciphertext")
    val cipherText: String = "",
    val function: String = "",
    val version: String = "",
)
