/*
 * Holds a suspicious sign-in message for Gson, mapping two snake_case JSON keys; keys missing from
 * the JSON keep empty-string defaults.
 */
package com.zalvono.securesignin.sns

import com.google.gson.annotations.SerializedName

data class SuspiciousSignInVo(@SerializedName("authenticator_id") val authenticatorId: String = "",
                              @SerializedName("ciphertext") val cipherText: String = "",
                              val function: String = "",
                              val version: String = "")
