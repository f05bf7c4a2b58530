/*
 * Sends form-encoded POST requests to an SNS server to pair, unpair, update and pull notifications
 * for a device. Each public function builds a string map of fields, adding shared device details
 * through createDeviceParam where needed, and passes it to one lazily built Retrofit service. The
 * base URL comes from AppConfig.snsServer. Pair, unpair, unpair-all and update all post to
 * register.php and differ only in the action field, while pulling posts to pull.php. Every call
 * returns a Deferred from the coroutine call adapter, so the caller awaits it to get the
 * Gson-parsed reply.
 */
package com.zalvono.securesignin.sns

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.securesignin.AppConfig
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.pushutil.common.ServiceProviderType
import kotlinx.coroutines.Deferred
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.Locale

/**
 * Calls SNS API for device register/unregister and notification pulling.
 */
object SNSServerApi {
    /**
     * Unpair-all, update and pull always send EVENT_CATEGORY_AUTH. Pairing and unpairing send
     * EVENT_CATEGORY_C2 only when isC2Identity is true.
     */
    private const val EVENT_CATEGORY_AUTH = "SecureSignIn"
    private const val EVENT_CATEGORY_C2 = "C2Identity"

    private const val SNS_REGISTER_PHP = "register.php"
    private const val SNS_PULL_PHP = "pull.php"

    private const val KEY_EVENT_CATEGORY = "event_category"
    private const val KEY_ACTION = "action"
    private const val KEY_UUID = "uuid"
    private const val KEY_MODEL = "model"
    private const val KEY_APP_VERSION = "app_version"
    private const val KEY_ANDROID_VERSION = "android_version"
    private const val KEY_NAME = "name"
    private const val KEY_SDK = "sdk"
    private const val KEY_REGISTRATION_ID = "registration_id"
    private const val KEY_REGISTER_TOKEN = "register_token"
    private const val KEY_OAUTH_ID = "oauth_id"

    enum class ActionCommand {
        ANDROID_INFO,
        ANDROID_PAIR_INFO,
        ANDROID_PAIR,
        ANDROID_UNPAIR,
        ANDROID_UNPAIR_ALL,
        ANDROID_PULL,
        ANDROID_UPDATE;

        fun action(): String {
            return name.lowercase(Locale.US)
        }
    }

    interface Services {
        // Post to register.php
        @FormUrlEncoded
        @POST(SNS_REGISTER_PHP)
        fun genericRequestAsync(@FieldMap(encoded = true) args: Map<String, String>): Deferred<SNSResponseVo>

        // Post to register.php with oauth information needed
        @FormUrlEncoded
        @POST(SNS_REGISTER_PHP)
        fun pairDeviceAsync(@FieldMap(encoded = true) args: Map<String, String>): Deferred<SNSPairResponseVo>

        // Post to pull.php
        @FormUrlEncoded
        @POST(SNS_PULL_PHP)
        fun pullAsync(
            @Field(KEY_UUID) uuid: String,
            @Field(KEY_ACTION) action: String = ActionCommand.ANDROID_PULL.action(),
            @Field(KEY_EVENT_CATEGORY) eventCategory: String = EVENT_CATEGORY_AUTH
        ): Deferred<SNSResponseVo>

        companion object {
            // The service is created on first access and reused afterwards. toHttpUrl throws if
            // snsServer is not a valid http or https URL, and Retrofit rejects a base URL whose
            // path does not end in a slash, so a bad config fails here at the first request.
            val instance: Services by lazy {
                Retrofit.Builder()
                    .client(OkHttpClient.Builder().build())
                    .baseUrl(AppConfig.snsServer.toHttpUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .build()
                    .create(Services::class.java)
            }
        }
    }

    fun pairDeviceAsync(
        registerToken: String,
        oauthId: String,
        registrationId: String,
        uuid: String,
        appVersion: String,
        isC2Identity: Boolean
    ): Deferred<SNSPairResponseVo> {
        // Pairing sends the device fields plus the registration id, register token and oauth id.
        // Although it posts to register.php like the other calls, the reply is parsed as
        // SNSPairResponseVo.
        val params = createDeviceParam(uuid, appVersion).apply {
            put(KEY_ACTION, ActionCommand.ANDROID_PAIR.action())
            put(KEY_EVENT_CATEGORY, if (isC2Identity) EVENT_CATEGORY_C2 else EVENT_CATEGORY_AUTH)
            put(KEY_REGISTRATION_ID, registrationId)
            put(KEY_REGISTER_TOKEN, registerToken)
            put(KEY_OAUTH_ID, oauthId)
        }

        return Services.instance.pairDeviceAsync(params)
    }

    fun unPairAsync(uuid: String, registerToken: String, isC2Identity: Boolean): Deferred<SNSResponseVo> {
        // Unpairing sends no device details, only the action, category, uuid and register token.
        val params = HashMap<String, String>()

        params.apply {
            put(KEY_ACTION, ActionCommand.ANDROID_UNPAIR.action())
            put(KEY_EVENT_CATEGORY, if (isC2Identity) EVENT_CATEGORY_C2 else EVENT_CATEGORY_AUTH)
            put(KEY_UUID, uuid)
            put(KEY_REGISTER_TOKEN, registerToken)
        }

        return Services.instance.genericRequestAsync(params)
    }

    fun unPairAllAsync(uuid: String): Deferred<SNSResponseVo> {
        // Unlike unPairAsync, this takes no register token and always uses the SecureSignIn
        // category.
        val params = HashMap<String, String>().apply {
            put(KEY_ACTION, ActionCommand.ANDROID_UNPAIR_ALL.action())
            put(KEY_EVENT_CATEGORY, EVENT_CATEGORY_AUTH)
            put(KEY_UUID, uuid)
        }

        return Services.instance.genericRequestAsync(params)
    }

    fun pullNotificationsAsync(uuid: String): Deferred<SNSResponseVo> {
        // Relies on the interface defaults, so the request carries action "android_pull" and
        // category "SecureSignIn".
        return Services.instance.pullAsync(uuid)
    }

    fun updateDeviceAsync(
        registrationId: String,
        uuid: String,
        appVersion: String
    ): Deferred<SNSResponseVo> {
        // Update sends the device fields and registration id, but no register token or oauth id.
        val params = createDeviceParam(uuid, appVersion).apply {
            put(KEY_ACTION, ActionCommand.ANDROID_UPDATE.action())
            put(KEY_EVENT_CATEGORY, EVENT_CATEGORY_AUTH)
            put(KEY_REGISTRATION_ID, registrationId)
        }

        return Services.instance.genericRequestAsync(params)
    }

    private fun createDeviceParam(uuid: String, appVersion: String): MutableMap<String, String> {
        // Returns a new mutable map on each call so callers can add their own action-specific
        // entries. Build.MODEL is sent twice, under both model and name.
        return HashMap<String, String>().apply {
            put(KEY_UUID, uuid)
            put(KEY_MODEL, Build.MODEL)
            put(KEY_APP_VERSION, appVersion)
            put(KEY_ANDROID_VERSION, Build.VERSION.RELEASE)
            put(KEY_NAME, Build.MODEL)
            put(
                KEY_SDK, when (PushUtil.getServiceProviderType()) {
                    ServiceProviderType.FCM -> "GCM"
                    ServiceProviderType.GETUI -> "GETUI"
                    ServiceProviderType.XIAOMI -> "XMPUSH"
                    ServiceProviderType.UNKNOWN -> "UNKNOWN"
                }
            )
        }
    }

    /**
     * This is the reply type for unpair, unpair-all, update and pull. For pulls, data holds the
     * notification list.
     */
    data class SNSResponseVo(
        val success: Boolean = false,
        val total: Int? = null,
        val data: List<NotificationVo>? = null,
        val error: String? = null
    )

    data class SNSPairResponseVo(
        @SerializedName("success") val isSuccess: Boolean = false,
        @SerializedName("target_id") val targetId: Int = 0
    )
}
