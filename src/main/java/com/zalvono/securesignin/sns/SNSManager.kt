package com.zalvono.securesignin.sns

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.zalvono.securesignin.AppPushUtil
import com.zalvono.securesignin.auth.AuthClient
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.c2identity.C2IdentityAuthClient
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Manager class to handle pairing with the notification server. SNSPreference holds data
 * persistently.
 *
 * Note:
 *  1. Each hardware device will have a registration id, a.k.a. "device token".
 *  2. Each client instance will have a UUID.
 *  3. Each authenticator will have a targetId for pairing, returned by pairDeviceAsync.
 */
class SNSManager constructor(_context: Context) {
    companion object {
        private const val TAG = "SNSManager"

        /**
         * Held in the companion, so every checkSNSPair call shares it and overlapping calls never
         * run retry rounds at the same time.
         */
        private val snsRePairMutex = Mutex()

        suspend fun checkSNSPair(context: Context) {
            // With no repository data there is nothing to retry, and the lock is not taken.
            val authList = AuthRepository.dataOrNull ?: return
            snsRePairMutex.withLock {
                val retryJobs = ArrayList<Job>()
                authList.filter {
                    // Retry only entries without a token, skipping just-restored ones and ones
                    // without permission.
                    it.status != AuthModel.Status.JUST_RESTORED &&
                        it.status != AuthModel.Status.NO_PERMISSION &&
                        it.registrationToken == null
                }.forEach {
                    Log.d(TAG, "Retry pairing ${it.address}")
                    // This scope takes the caller's context, so each retry is a child of the
                    // calling coroutine's job and is cancelled along with it.
                    retryJobs += CoroutineScope(coroutineContext).launch {
                        // Skip if it has been paired in the meantime
                        if (null != it.registrationToken) return@launch
                        try {
                            // Use a fresh manager per authenticator because pair stores
                            // registrationToken and targetId on the instance, and concurrent
                            // retries must not mix them.
                            val snsManager = SNSManager(context)
                            val client =
                                AuthClient.buildAndCheckUrl(context, it)
                            snsManager.rePair(context, client, it)
                        } catch (e: Exception) {
                            // Failures are ignored here
                        }
                    }
                }
                // Wait for every retry while still holding the lock, so the next caller sees
                // finished results.
                retryJobs.forEach { it.join() }
            }
        }
    }

    val uuid: String by lazy { IdUtil.getUUID(_context) }
    var registrationToken: String? = null
    var targetId: Int? = null
    private val snsPref: SNSPreference by lazy { SNSPreference(_context) }
    private val unPairList: SNSUnPairLaterList by lazy { SNSUnPairLaterList(_context) }

    suspend fun pair(authClient: AuthClient): Boolean{
        var deviceToken = AppPushUtil.getRegistrationId(snsPref)
        Log.d(TAG, "Registration ID: $deviceToken")
        // An empty id means none is stored yet; if the request fails, the id becomes empty and
        // pairing stops.
        if (deviceToken.isEmpty()) {
            // Obtain a registration id
            try {
                deviceToken = AppPushUtil.requestRegIdAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                deviceToken = ""
            }

            if (TextUtils.isEmpty(deviceToken)) {
                return false
            }

            // Save the newly obtained registration id
            AppPushUtil.setRegistrationId(snsPref, deviceToken)
        }

        try {
            // Retrieve an AuthClient's token
            val (oauthUrl, oauthId) = authClient.getRegisterToken()
            // rePair copies this into the authenticator only when pair returns true.
            this.registrationToken = oauthUrl

            // Pair with the notification server to obtain a targetId
            val targetId = pairWithRegistrationId(
                oauthUrl,
                oauthId,
                deviceToken,
                authClient is C2IdentityAuthClient
            )

            // Failed to obtain a valid targetId means pairing failure.
            if (targetId <= 0) {
                // Server errors also reach false: a failed response makes pairWithRegistrationId
                // throw IOException, which is caught below.
                return false
            }

            // Register it with the authenticator
            val versionName = snsPref.versionName
            authClient.pairToPersonalNotificationAsync(targetId, versionName)
            // Save the targetId to be referred to from here on
            this.targetId = targetId
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Pair with the notification server and return the targetId
     */
    @Throws(IOException::class)
    private suspend fun pairWithRegistrationId(
        registerToken: String,
        oauthId: String,
        registrationId: String,
        isC2Identity: Boolean
    ): Int {
        val result = pairDeviceAsync(registerToken, oauthId, registrationId, isC2Identity)
        if (result.isSuccess) {
            return result.targetId
        } else {
            throw IOException("Pair device fail")
        }
    }

    private suspend fun pairDeviceAsync(
        registerToken: String,
        oauthId: String,
        registrationId: String,
        isC2Identity: Boolean
    ): SNSServerApi.SNSPairResponseVo {
        try {
            return SNSServerApi.pairDeviceAsync(
                registerToken,
                oauthId,
                registrationId,
                uuid,
                snsPref.versionName,
                isC2Identity
            ).await()
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors become a default response, so the caller decides by its isSuccess flag alone.
            return SNSServerApi.SNSPairResponseVo()
        }
    }

    /**
     * Ask the server to unregister an app hosted on this device
     */
    suspend fun unPair(
        synoRegisterToken: String?,
        isC2Identity: Boolean,
    ): Boolean {
        // Without a token nothing was registered, so there is nothing to undo.
        if (synoRegisterToken == null) return true

        // Unregister it from the notification server.
        try {
            val result = SNSServerApi.unPairAsync(
                uuid,
                synoRegisterToken,
                isC2Identity,
            ).await()
            // "NotRegistered" counts as success because the device is already unregistered.
            if (result.success || "NotRegistered" == result.error) {
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    suspend fun unPairAll(): SNSServerApi.SNSResponseVo {
        try {
            return SNSServerApi.unPairAllAsync(uuid).await()
        } catch (e: Exception) {
            e.printStackTrace()
            // Failure is returned as a response with false instead of being thrown.
            return SNSServerApi.SNSResponseVo(false)
        }
    }

    /**
     * Update the registration id stored in snsPref
     *
     * Exceptions are logged and ignored.
     */
    fun updateRegistrationId(
        registrationId: String,
    ) {
        try {
            AppPushUtil.setRegistrationId(snsPref, registrationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  This method try to pair with SNS server and if succeeded, update authenticator model with the token
     */
    suspend fun rePair(context: Context, authClient: AuthClient, authenticator: AuthModel) {
        authClient.checkAndQueryAll()
        if (!pair(authClient)) {
            return
        }
        authClient.updateDevice(
            authenticator.authenticatorId, this.uuid, this.targetId
        )

        // Update the repository before saving, so the saved copy includes the new token.
        withContext(Dispatchers.Main) {
            Log.d(TAG, "Pair ${authenticator.address} successfully")
            authenticator.registrationToken = this@SNSManager.registrationToken
            // Persist the token
            AuthRepository.updateData(authenticator)
            AuthRepository.saveData(context)
        }
    }

    fun addToUnPairLaterList(hwId: String?, synoRegisterToken: String?) {
        if (hwId.isNullOrEmpty() || synoRegisterToken.isNullOrEmpty()) {
            // caller should not call this method if hwId or synoRegisterToken is empty
            // just return if caller call improperly
            return
        }

        unPairList.add(hwId, synoRegisterToken)
        // Save right after adding so the stored list includes the new entry.
        unPairList.save()
    }

    suspend fun retryUnPair() {
        unPairList.unPair(this)
    }

    fun isUnPaired(key: String) = unPairList.contains(key)
}
