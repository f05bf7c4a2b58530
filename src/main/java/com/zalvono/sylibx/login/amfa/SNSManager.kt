/*
 * Pairs this device with an SNS push server and a personal-notification service, and later
 * updates, polls or unpairs it. Pairing runs in a fixed order: fetch a register token through the
 * connection manager, send it with the registration ID to the SNS server to get a target ID, then
 * link that target ID to personal notifications. Every SNS call sends an ID from IdUtil and an
 * event category read from the app's manifest meta-data. A missing category raises
 * MetaDataNotFoundError, which pair rethrows, while most other failures are logged and turned into
 * null, false or an empty response.
 */
package com.zalvono.sylibx.login.amfa

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.zalvono.sylibx.login.amfa.SNSServerApi.SNSPairResponseVo
import com.zalvono.sylibx.login.amfa.SNSServerApi.SNSResponseVo
import com.zalvono.sylibx.login.throwable.MetaDataNotFoundError
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.interfaces.LogInterface
import java.io.IOException
import kotlinx.coroutines.runBlocking

object SNSManager : LogInterface {
    private const val KEY_EVENT_CATEGORY = "amfaEventCategory"

    /**
     * 建立與 SNS Server 的配對，以取得後續使用到的 target_id，此資料會用來建立與 PersonalNotification 的配對關係。
     */
    internal suspend fun pair(
        context: Context,
        connectionManager: ConnectionManager,
        registrationId: String,
        snsSdk: String,
    ): PairResult? {
        // An empty registration ID returns null before any network call is made.
        if (registrationId.isEmpty()) {
            Log.e(TAG, "Registration ID is empty")
            return null
        }
        try {
            val synoRegisterToken = getSynoRegisterToken(connectionManager)
            val targetId = pairWithRegistrationId(context, synoRegisterToken, registrationId, snsSdk)
            // A successful response whose target ID is 0 or below still makes pair return null.
            if (targetId <= 0) {
                Log.e(TAG, "target_id <= 0")
                return null
            }
            // Failures inside this helper are swallowed, so pair still returns a result when only
            // the personal-notification link fails.
            pairToPersonalNotificationAsync(context, connectionManager, targetId)
            // A null token becomes an empty string in the result.
            return PairResult(targetId, synoRegisterToken.token ?: "")
        } catch (e: MetaDataNotFoundError) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private suspend fun getSynoRegisterToken(connectionManager: ConnectionManager): NotificationTokenWebApi.RegisterTokenVo {
        val data = NotificationTokenWebApi.getRegisterTokenAsync(connectionManager).await()
        connectionManager.validate(data)
        return data.data
    }

    private suspend fun pairWithRegistrationId(
        context: Context,
        synoRegisterToken: NotificationTokenWebApi.RegisterTokenVo,
        registrationId: String,
        snsSdk: String,
    ): Int {
        val data = pairDeviceAsync(context, synoRegisterToken, registrationId, snsSdk)
        // Because pairDeviceAsync replaces any exception with a default response, both request
        // errors and server refusals are checked here. The IOException is caught by pair's general
        // handler, so pair ends with null.
        if (!data.isSuccess) {
            throw IOException("Pair device fail")
        }
        return data.targetId
    }

    /**
     * 從 SNS 拉取目前的推送狀態，並將此資訊回傳給呼叫端
     */
    @Throws(IOException::class, InterruptedException::class)
    internal fun pullNotifications(context: Context): SNSResponseVo = runBlocking {
        // runBlocking holds the calling thread until the pull finishes. Exceptions are not caught
        // here and reach the caller, as declared by @Throws.
        SNSServerApi.pullNotificationsAsync(IdUtil.getSnsUUID(context), getEventCategory(context)).await()
    }

    private suspend fun pairDeviceAsync(
        context: Context,
        synoRegisterToken: NotificationTokenWebApi.RegisterTokenVo,
        registrationId: String,
        snsSdk: String,
    ) = try {
        SNSServerApi.pairDeviceAsync(
            registerTokenVo = synoRegisterToken,
            registrationId = registrationId,
            uuid = IdUtil.getSnsUUID(context),
            appVersion = AmfaHelper.getCurrentAppVersion(context),
            eventCategory = getEventCategory(context),
            snsSdk = snsSdk
        ).await()
    } catch (e: Exception) {
        e.printStackTrace()
        SNSPairResponseVo()
    }

    private suspend fun pairToPersonalNotificationAsync(
        context: Context,
        connectionManager: ConnectionManager,
        targetId: Int,
    ) {
        try {
            val data = PersonalNotificationWebApi.pairAsync(
                connectionManager = connectionManager,
                targetId = targetId,
                name = Build.MODEL,
                packageName = getEventCategory(context),
                appVersion = AmfaHelper.getCurrentAppVersion(context),
                osVersion = Build.VERSION.RELEASE,
            ).await()
            connectionManager.validate(data)
        } catch (e: Exception) {
            // 這邊屬於額外的動作，例外我們忽略他不往下傳給 caller
            e.printStackTrace()
        }
    }

    /**
     * Returns null on any exception, so callers cannot tell a failed update apart from a thrown
     * error.
     */
    internal suspend fun updateDeviceAsync(
        context: Context,
        registrationId: String,
        snsSdk: String,
    ): SNSResponseVo? {
        return try {
            SNSServerApi.updateDeviceAsync(
                registrationId = registrationId,
                uuid = IdUtil.getSnsUUID(context),
                appVersion = AmfaHelper.getCurrentAppVersion(context),
                eventCategory = getEventCategory(context),
                snsSdk = snsSdk,
            ).await()
        } catch (e: Exception) {
            // 這邊屬於額外的動作，例外我們忽略他不往下傳給 caller
            e.printStackTrace()
            null
        }
    }

    /**
     * A null token returns true without contacting the server, so having nothing to unpair counts
     * as success.
     */
    suspend fun unPair(context: Context, synoRegisterToken: String?): Boolean = synoRegisterToken?.let {
        try {
            with(
                SNSServerApi.unPairAsync(
                    uuid = IdUtil.getSnsUUID(context),
                    registerToken = synoRegisterToken,
                    eventCategory = getEventCategory(context),
                ).await()
            ) {
                // A "NotRegistered" error counts as success, the same as an actual unpair.
                this.success || this.error.equals("NotRegistered")
            }
        } catch (e: Exception) {
            // 這邊如果是取消註冊的例外，我們忽略他不往下傳給 caller
            e.printStackTrace()
            // Any exception, including a missing event category, ends as false here rather than
            // propagating.
            false
        }
    } ?: true

    /**
     * 取得與 SNS 溝通時需要用到的 event category，而這是根據使用者在各自 app 內定義的。
     * 請在 manifest 中加上 SDK 會使用的 meta-data
     * */
    internal fun getEventCategory(context: Context): String =
        getMetaStringOrNull(context, KEY_EVENT_CATEGORY) ?: throw MetaDataNotFoundError(KEY_EVENT_CATEGORY)

    /**
     * A failed package lookup, a missing meta-data bundle or a missing key all give null, which
     * getEventCategory turns into MetaDataNotFoundError.
     */
    private fun getMetaStringOrNull(context: Context, key: String): String? = try {
        getAppInfo(context).metaData?.getString(key)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }

    /**
     * On Android 13 (TIRAMISU) and above, the ApplicationInfoFlags overload is used. Older
     * versions use the int-flag overload, which is deprecated from that API level.
     */
    private fun getAppInfo(context: Context): ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        )
    } else {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    }

    /**
     * registrationToken holds the register token's string and is empty when the token was null.
     */
    class PairResult(val targetId: Int, val registrationToken: String)
}
