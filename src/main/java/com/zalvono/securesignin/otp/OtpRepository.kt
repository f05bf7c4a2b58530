package com.zalvono.securesignin.otp

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.ui.BaseListViewRepository
import java.lang.reflect.Type

/**
 * A data repository for storing OTP data.
 */
object OtpRepository :
    BaseListViewRepository<OtpData>() {
    /**
     * Result codes returned by addOtp; each call returns exactly one of them.
     */
    const val RESULT_ADDED = 0x7010
    const val RESULT_UPDATED = 0x7011
    const val RESULT_DUPLICATED = 0x7012
    /**
     * Set on every addOtp call, including duplicates, so it always holds the last data passed in,
     * whatever the outcome.
     */
    var newbornData: OtpData? = null

    override fun getDataStore(context: Context) = context.otpDataStore

    override fun getTypeToken(): Type = object : TypeToken<List<OtpData>>() {}.type

    fun saveDataAndScheduleBackup(context: Context) {
        super.saveData(context)
        AppBackupManager.scheduleBackup(context)
    }

    /**
     * Add an OTP data.
     *
     * @param context A Context instance.
     * @param otpData The OTP data to be added.
     * @return An integer indicate whether adding operation is succeeded. Possible return values:
     * * [RESULT_ADDED]
     * * [RESULT_UPDATED]
     * * [RESULT_DUPLICATED]
     */
    fun addOtp(context: Context, otpData: OtpData): Int = otpData.run {
        newbornData = this
        when {
            // An exact match is neither saved nor backed up again; only observers are notified.
            contains(this) -> {
                notifyDataUpdated()
                RESULT_DUPLICATED
            }
            else -> {
                val data = findDuplicatedForDSM(this)
                val result = if (data != null) {
                    // The old entry's name and avatar are carried onto the new data before it
                    // takes the old entry's slot in the list.
                    name = data.name
                    avatarFileName = data.avatarFileName
                    updateAvatarModifiedTime(data.avatarModifiedTime)
                    updateData(data, this)
                    RESULT_UPDATED
                } else {
                    addData(this)
                    RESULT_ADDED
                }
                // Both the added and updated paths persist and schedule a backup.
                saveDataAndScheduleBackup(context)
                result
            }
        }
    }

    @Synchronized
    private fun updateData(otpData: OtpData, newOtpData: OtpData) {
        (dataList.value as MutableList<OtpData>?)?.apply {
            val index = indexOf(otpData)
            if (index >= 0) {
                // The new data replaces the old one at the same position, keeping list order.
                this[index] = newOtpData
            }
        }
    }

    override fun clearJunkAvatars(context: Context) {
        super.clearJunkAvatars(context, "otp")
    }

    /**
     * Search in OTP list, find any data whose hwId and DSM account from label are equal to [otpData]'s,
     * which could be replaced by new otpData.
     *
     * @param otpData object.
     * @return the data to be replaced, or null if none.
     */
    private fun findDuplicatedForDSM(otpData: OtpData): OtpData? {
        // A null or blank hwId, or no DSM account in the label, never matches, so such data is
        // always added as new.
        return otpData.hwId?.takeUnless { it.isBlank() }?.let { hwId ->
            otpData.getDSMAccountFromLabel()?.let { dsmAccount ->
                dataList.value?.firstOrNull {
                    it.hwId == hwId && dsmAccount == it.getDSMAccountFromLabel()
                }
            }
        }
    }
}
