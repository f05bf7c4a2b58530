/*
 * Builds form-encoded POST requests for a push-notification device server and returns each reply
 * as a Deferred parsed from JSON by Gson. The public helpers build a field map from the device
 * fields of createDeviceParam plus an ActionCommand name, then pass it to the Retrofit interface
 * Services, whose single instance is created lazily. The base URL is read from snsServerSite only
 * when that instance is first built, so setSnsServerSite must run before the first request to take
 * effect.
 */
package com.zalvono.sylibx.login.amfa

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.Locale
import kotlinx.coroutines.Deferred
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object SNSServerApi {
    private const val SNS_SERVER_OFFICIAL: String = "https://sns.vendor.example:8089/api/"
    private const val SNS_SERVER_QC: String = "https://snsqc.vendor.example:8089/api/"

    /**
     * Base URL for every request; only the value present at the first use of Services.instance
     * counts, since the Retrofit instance is cached afterwards.
     */
    internal var snsServerSite = SNS_SERVER_OFFICIAL
        private set

    private const val SNS_REGISTER_PHP: String = "register.php"
    private const val SNS_PULL_PHP: String = "pull.php"

    private const val KEY_ACTION: String = "action"
    private const val KEY_EVENT_CATEGORY: String = "event_category"
    private const val KEY_ANDROID_VERSION: String = "android_version"
    private const val KEY_APP_VERSION: String = "app_version"
    private const val KEY_MODEL: String = "model"
    private const val KEY_NAME: String = "name"
    private const val KEY_OAUTH_ID: String = "oauth_id"
    private const val KEY_REGISTER_TOKEN: String = "register_token"
    private const val KEY_REGISTRATION_ID: String = "registration_id"
    private const val KEY_SDK: String = "sdk"
    private const val KEY_UUID: String = "uuid"

    /**
     * Calling this after any request has been made changes this field but not the already-built
     * Retrofit client.
     */
    fun setSnsServerSite(isQcSnsServer: Boolean) {
        snsServerSite = if (isQcSnsServer) SNS_SERVER_QC else SNS_SERVER_OFFICIAL
    }

    /**
     * Reply of every endpoint except pairing; since every parameter has a default, Gson can use
     * the no-argument constructor, so a success absent from the JSON reads as false.
     */
    data class SNSResponseVo(val success: Boolean = false, val error: String? = null)

    data class SNSPairResponseVo(
            @SerializedName("success")
            val isSuccess: Boolean = false,
            @SerializedName("target_id")
            val targetId: Int = 0
    )

    interface Services {
        companion object {
            /**
             * Built once on first access by lazy's synchronized initializer; the coroutine call
             * adapter lets each method return a Deferred of the Gson-parsed body.
             */
            val instance: Services by lazy {
                Retrofit.Builder()
                        .client(OkHttpClient.Builder().build())
                        .baseUrl(snsServerSite.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(CoroutineCallAdapterFactory())
                        .build()
                        .create(Services::class.java)
            }
        }

        /**
         * encoded = true tells Retrofit the map's names and values are already URL-encoded, so
         * they are written into the body unchanged.
         */
        @FormUrlEncoded
        @POST(SNS_REGISTER_PHP)
        fun pairDeviceAsync(
                @FieldMap(encoded = true) args: Map<String, String>
        ): Deferred<SNSPairResponseVo>

        @FormUrlEncoded
        @POST(SNS_REGISTER_PHP)
        fun genericRequestAsync(
                @FieldMap(encoded = true) args: Map<String, String>
        ): Deferred<SNSResponseVo>

        /**
         * Sends exactly three fields instead of a map; action defaults to "android_pull".
         */
        @FormUrlEncoded
        @POST(SNS_PULL_PHP)
        fun pullAsync(
                @Field(KEY_UUID) uuid: String,
                @Field(KEY_ACTION) action: String = ActionCommand.ANDROID_PULL.action(),
                @Field(KEY_EVENT_CATEGORY) eventCategory: String,
        ): Deferred<SNSResponseVo>
    }

    @Suppress("EnumEntryName")
    internal enum class ActionCommand {
        ANDROID_INFO,
        ANDROID_PAIR_INFO,
        ANDROID_PAIR,
        ANDROID_UNPAIR,
        ANDROID_UNPAIR_ALL,
        ANDROID_PULL,
        ANDROID_UPDATE;

        /**
         * Lowercases the constant name, e.g. ANDROID_UNPAIR_ALL becomes "android_unpair_all";
         * Locale.US keeps the result the same whatever the device language.
         */
        fun action() = name.lowercase(Locale.US)
    }

    fun pairDeviceAsync(
            registerTokenVo: NotificationTokenWebApi.RegisterTokenVo,
            registrationId: String,
            uuid: String,
            appVersion: String,
            eventCategory: String,
            snsSdk: String
    ): Deferred<SNSPairResponseVo> {

        // Starts from the six device fields and adds the pairing fields; registerTokenVo.token
        // must be non-null, or the !! throws before any request is sent.
        val params = createDeviceParam(uuid, appVersion, snsSdk).apply {
            put(KEY_ACTION, ActionCommand.ANDROID_PAIR.action())
            put(KEY_EVENT_CATEGORY, eventCategory)
            put(KEY_REGISTRATION_ID, registrationId)
            put(KEY_REGISTER_TOKEN, registerTokenVo.token!!)
            put(KEY_OAUTH_ID, registerTokenVo.oauthId.toString())
        }

        // Goes to the pairing method rather than genericRequestAsync because only
        // SNSPairResponseVo reads target_id from the reply.
        return Services.instance.pairDeviceAsync(params)
    }

    fun updateDeviceAsync(
            registrationId: String,
            uuid: String,
            appVersion: String,
            eventCategory: String,
            snsSdk: String
    ): Deferred<SNSResponseVo> {

        // Same device fields as pairing, but without the register token and oauth id.
        val params = createDeviceParam(uuid, appVersion, snsSdk).apply {
            put(KEY_ACTION, ActionCommand.ANDROID_UPDATE.action())
            put(KEY_EVENT_CATEGORY, eventCategory)
            put(KEY_REGISTRATION_ID, registrationId)
        }

        return Services.instance.genericRequestAsync(params)
    }

    fun unPairAsync(
            uuid: String,
            registerToken: String,
            eventCategory: String
    ): Deferred<SNSResponseVo> {
        // Unpairing sends no device fields, only the action, category, uuid and register token.
        val params = hashMapOf(
                KEY_ACTION to ActionCommand.ANDROID_UNPAIR.action(),
                KEY_EVENT_CATEGORY to eventCategory,
                KEY_UUID to uuid,
                KEY_REGISTER_TOKEN to registerToken,
        )
        return Services.instance.genericRequestAsync(params)
    }

    fun unPairAllAsync(uuid: String): Deferred<SNSResponseVo> {
        val params = hashMapOf(
                KEY_ACTION to ActionCommand.ANDROID_UNPAIR_ALL.action(),
                KEY_UUID to uuid,
                KEY_EVENT_CATEGORY to "event_category",
        )
        return Services.instance.genericRequestAsync(params)
    }

    /**
     * eventCategory is passed by name so that action keeps its default value.
     */
    fun pullNotificationsAsync(uuid: String, eventCategory: String): Deferred<SNSResponseVo> =
            Services.instance.pullAsync(uuid, eventCategory = eventCategory)


    /**
     * Returns a mutable HashMap so callers can add fields with put; both model and name carry
     * Build.MODEL.
     */
    private fun createDeviceParam(uuid: String, appVersion: String, snsSdk: String) =
            hashMapOf(
                    KEY_UUID to uuid,
                    /**
                     * the phone's model
                     */
                    KEY_MODEL to Build.MODEL,
                    KEY_APP_VERSION to appVersion,
                    /*
                     * the android version
                     */
                    KEY_ANDROID_VERSION to Build.VERSION.RELEASE,
                    /*
                     * the device name
                     */
                    KEY_NAME to Build.MODEL,
                    KEY_SDK to snsSdk
            )
}
