/*
 * Fetches the user's personal login history from the server's web API and maps the JSON reply into
 * data classes. historyGetAsync looks up this API's path through the ConnectionManager and posts a
 * form with the API name, method "loginhistory", version 1 and the optional paging values. Each
 * Item keeps its time as text; timestamp turns it into epoch seconds with one formatter shared by
 * all items, and isPasswordChanged compares those seconds with a given password change time.
 */
package com.zalvono.securesignin.loginlog

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object SyslogClientPersonalActivityWebApi {
    private const val API_NAME = "SYNO.Core.SyslogClient.PersonalActivity"
    private const val API_METHOD_LOGIN_HISTORY = "loginhistory"
    /**
     * A null offset or limit is left out of the form by Retrofit, so the server's own paging
     * defaults apply.
     */
    private interface Services {
        // "SYNO.Core.SyslogClient.PersonalActivity", "loginhistory"
        @POST("webapi/{path}")
        @FormUrlEncoded
        fun historyGetAsync(
            @Path("path") path: String,
            @Field("api") api: String = API_NAME,
            @Field("method") method: String = API_METHOD_LOGIN_HISTORY,
            @Field("version") version: Int = 1,
            @Field("offset") offset: Int? = null,
            @Field("limit") limit: Int? = null,
        ): Deferred<BaseVo<PersonalActivityVo>>
    }

    /**
     * Get and parse the login log
     */
    fun historyGetAsync(connectionManager: ConnectionManager, offset: Int? = null, limit: Int? = null): Deferred<BaseVo<PersonalActivityVo>> {
        val apiService = connectionManager.createApiService<Services>()
        val path = connectionManager.getApi(API_NAME).path
        return apiService.historyGetAsync(path = path,
            offset = offset,
            limit = limit)
    }

    data class PersonalActivityVo(
        @SerializedName("items")
        val items: List<Item>,
        @SerializedName("total")
        val total: Int
    ) {
        data class Item(
            @SerializedName("country")
            val country: String,
            @SerializedName("db_path")
            val dbPath: String,
            @SerializedName("event")
            val event: String,
            @SerializedName("id")
            val id: Int,
            @SerializedName("ip")
            val ip: String,
            @SerializedName("is_public_ip")
            val isPublicIp: Boolean,
            @SerializedName("level")
            val level: String,
            @SerializedName("protocol")
            val protocol: String,
            @SerializedName("time")
            val time: String,
            @SerializedName("user")
            val user: String
        ) {

            /**
             * Recomputed on every access by parsing time as "yyyy/MM/dd HH:mm:ss" in the default
             * time zone. The milliseconds are divided by 1000 with integer division, so 1500 ms
             * becomes 1 s.
             */
            val timestamp: Long?
                get() {
                    return try {
                        ((SDF.parse(time)?.time) ?: 0L) / 1000
                    } catch (e: Exception) {
                        // Any parse failure is printed and swallowed rather than thrown to the
                        // caller.
                        e.printStackTrace()
                        // An unparseable time yields null, so such an entry is not flagged as changed.
                        null
                    }
                }

            /**
             * if the [passwordChangedTime] is present and greater than log time, return true
             */
            fun isPasswordChanged(passwordChangedTime: Long?): Boolean{
                // passwordChangedTime must be in epoch seconds to match timestamp. The result is
                // true only when both values exist and timestamp is strictly smaller: timestamp
                // 1000 with 1000 gives false, and timestamp 999 with 1000 gives true.
                passwordChangedTime?.let { passwordChangedTime ->
                    timestamp?.let {
                        if (it < passwordChangedTime) {
                            return true
                        } else {
                            return false
                        }
                    } ?: run {
                        return false
                    }
                } ?: run {
                    return false
                }
            }

            companion object {
                /**
                 * lazy builds the formatter on first use, and every Item then reuses that single
                 * instance.
                 */
                private val SDF by lazy { SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US) }
            }
        }

    }

}
