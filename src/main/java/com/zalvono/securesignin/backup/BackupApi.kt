/*
 * Defines the Retrofit client for the remote backup storage and key service, plus the shapes it
 * sends and receives. The client is built lazily on first use with an OAuth interceptor and Gson
 * conversion, and each call returns a Deferred the caller awaits. Metadata travels as base64url
 * JSON inside BackupVo. It records the writing device, data format version, data hash and backup
 * id, which the sync compares before trusting a backup.
 */
package com.zalvono.securesignin.backup

import android.annotation.SuppressLint
import android.os.Build
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.App
import com.zalvono.securesignin.sns.IdUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Deferred
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

object BackupApi {

    const val KEY_PATH = "/oauth2/api/v1/keyservice/key"
    const val BACKUP_PATH = "/oauth2/api/v1/storage/authenticator"
    const val META_PATH = "/oauth2/api/v1/storage/authenticator/metadata"

    fun metaGetAsync() = Services.instance.metaGetAsync()

    fun backupGetAsync() = Services.instance.backupGetAsync()

    /**
     * The wrapper takes data first but the service takes metadata first; named order in the
     * interface is what maps each to its form field.
     */
    fun backupPutAsync(data: String, metaData: String? = null, force: Boolean = false) = Services.instance.backupPutAsync(metaData, data, force)

    fun backupDeleteAsync() = Services.instance.backupDeleteAsync()

    fun keyGetAsync() = Services.instance.keyGetAsync()

    fun keyDeleteAsync() = Services.instance.keyDeleteAsync()

    interface Services {
        companion object {
            /**
             * Built once on the first call, so the interceptor and base URL are fixed for the
             * process.
             */
            val instance: Services by lazy {
                Retrofit.Builder()
                    .client(
                        OkHttpClient.Builder()
                            .addInterceptor(OauthInterceptor())
                            .build()
                    )
                    .baseUrl(OauthHelper.RESOURCE_PROVIDER.toHttpUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .build()
                    .create(Services::class.java)
            }
        }

        // The metadata endpoint also answers with BackupVo; callers read only its metadata field
        // through parseMetaData.
        @GET(META_PATH)
        fun metaGetAsync(): Deferred<BackupVo>

        @GET(BACKUP_PATH)
        fun backupGetAsync(): Deferred<BackupVo>

        @FormUrlEncoded
        @PUT(BACKUP_PATH)
        fun backupPutAsync(@Field("metadata") metaData: String? = null, @Field("data") data: String? = null, @Field("force") force: Boolean? = false): Deferred<Response<Void>>

        @DELETE(BACKUP_PATH)
        fun backupDeleteAsync(): Deferred<Response<Void>>

        @GET(KEY_PATH)
        fun keyGetAsync(): Deferred<KeyInfoVo>

        @DELETE(KEY_PATH)
        fun keyDeleteAsync(): Deferred<Response<Void>>
    }

    data class BackupVo (
        @SerializedName("created_at")
        val createdAt: String = "",
        val metadata: String? = "",
        @SerializedName("updated_at")
        val updatedAt: String = "",
        val data: String? = ""
    ) {
        companion object {
            @SuppressLint("SimpleDateFormat")
            fun parseISO8601(str: String): String {
                val utc = TimeZone.getTimeZone("UTC")
                // Input has six fractional digits and a literal Z read as UTC. SimpleDateFormat
                // reads a fraction as a count of milliseconds, so the microseconds are dropped first.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                sdf.timeZone = utc
                val d: Date? = sdf.parse(str.replace(Regex("(\\.\\d{3})\\d{3}Z$"), "$1Z"))
                var result: String? = null
                if (d != null) {
                    val out = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    result = out.format(d)
                }
                return result ?: ""
            }
        }

        fun getCreatedAtTime(): String {
            return parseISO8601(createdAt)
        }

        fun getUpdatedAtTime(): String {
            return parseISO8601(updatedAt)
        }

        /**
         * Metadata is base64url without line wrapping. It is decoded into a JSON string, then
         * parsed by Gson. A null field gives null, which the sync reads as no backup.
         */
        fun parseMetaData(): MetaData? {
            if (metadata == null) {
                return null
            }
            val decodeBase64 = Base64.decode(metadata, Base64.URL_SAFE or Base64.NO_WRAP)
            val gson = Gson()
            return gson.fromJson<MetaData>(String(decodeBase64), MetaData::class.java)
        }
    }

    data class KeyInfoVo (
        val key: String = "",
    )

    /**
     * Every field is nullable because it is parsed from remote JSON, where any key may be absent.
     */
    data class MetaData (
        val uuid: String?,
        val name: String?,
        @SerializedName("data_format_version")
        val dataFormatVersion: Int?,
        @SerializedName("data_hash")
        val dataHash: String?,
        @SerializedName("backup_id")
        val backupId: String?
    ) {
        companion object {
            const val SINGLE_BACKUP_VERSION = 1
            private const val DATA_FORMAT_VERSION = 3

            fun getUuid(): String = IdUtil.getUUID(App.applicationContext)

            /**
             * doSync rejects remote backups whose version is higher than this value.
             */
            fun getDataFormatVersion(): Int = DATA_FORMAT_VERSION
        }

        /**
         * Builds the metadata uploaded with each backup: this device's uuid and model, the current
         * format version, the given hash and the stored backup id.
         */
        constructor(dataHash: String) : this(
            getUuid(),
            Build.MODEL,
            getDataFormatVersion(),
            dataHash,
            BackupSettingUtil.getBackupId(),
        )
    }
}
