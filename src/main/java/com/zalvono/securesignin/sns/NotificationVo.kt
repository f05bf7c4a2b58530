/*
 * Gson model of a pushed notification: the outer record holds server and event metadata, and
 * Payload holds the raw message text plus an optional ExtraDataBean whose type string three
 * predicates test.
 */
package com.zalvono.securesignin.sns

import com.google.gson.annotations.SerializedName

data class NotificationVo(
  val notification: Payload? = null,
  val sn: String? = null,
  @SerializedName("servertime") val serverTime: Int = 0,
  @SerializedName("eventtime") private val _eventTime: String? = null,
  @SerializedName("event_category") val eventCategory: String? = null,
  @SerializedName("event_id") val eventId: Int = 0,
  val hostname: String? = null,
) {
  data class Payload(
    @SerializedName("raw_data") val rawData: String? = null,
    @SerializedName("extra_data") val extraData: ExtraDataBean? = null,

    ) {
    data class ExtraDataBean(
      var type: String? = null,
      @SerializedName("encrypted_data") var encryptedData: String? = null,
      @SerializedName("authenticator_id") var authenticatorId: String? = null,
      @SerializedName("format_version") var formatVersion: Int? = null,
      @SerializedName("is_silent") val isSilent: Boolean? = null
    ) {
      /**
       * Each check is an exact, case-sensitive match, so a null or unrecognised type makes all
       * three return false.
       */
      fun isAuthRequestType() = type == "auth_request"
      fun isLocalNotificationType() = type == "local"
      fun isAbnormalLoginType() = type == "abnormal_login"
    }

    /**
     * Falls back to an empty string when raw_data was absent, so callers always get non-null text.
     */
    fun getMessage(): String {
      return rawData ?: ""
    }
  }
}
