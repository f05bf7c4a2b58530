/*
 * Models the JSON of a pushed notification for Gson. SerializedName maps the snake_case keys onto
 * camelCase properties, and the nested Payload carries the text plus ExtraDataBean, whose type
 * string the three boolean getters check.
 */
package com.zalvono.sylibx.login.amfa

import com.google.gson.annotations.SerializedName

data class NotificationVo(
    val notification: Payload? = null,
    val sn: String? = null,
    @SerializedName("servertime") val serverTime: Int = 0,
    @SerializedName("event_category") val eventCategory: String? = null,
    @SerializedName("event_id") val eventId: Int = 0,
    val hostname: String? = null
) {
    data class Payload(
        @SerializedName("raw_data") val rawData: String? = null,
        @SerializedName("extra_data") val extraData: ExtraDataBean? = null,
    ) {

        /**
         * Never null: gives an empty string when raw_data is absent.
         */
        val message: String
            get() = rawData ?: ""

        data class ExtraDataBean(
            /**
             * One of "auth_request", "local" or "abnormal_login".
             */
            var type: String? = null,
            @SerializedName("encrypted_data") var encryptedData: String? = null,
            @SerializedName("authenticator_id") var authenticatorId: String? = null,
            @SerializedName("format_version") var formatVersion: Int? = null,
            @SerializedName("is_silent") val isSilent: Boolean? = null,
        ) {
            /**
             * Each getter is an exact, case-sensitive match, so a null or unlisted type makes all
             * three false.
             */
            val isAbnormalLoginType: Boolean get() = type == "abnormal_login"
            val isAuthRequestType: Boolean get() = type == "auth_request"
            val isLocalNotificationType: Boolean get() = type == "local"
        }
    }
}
