/*
 * Holds one synced sign-in entry (server address, account, keys, device identifiers and several
 * timestamps) and defines how a local and a remote copy of it are compared, copied and merged.
 * Each timestamp tracks its own group of fields: modifiedTime goes with customName, updatedTime
 * with hostname, hwId and swId, and avatarModifiedTime with the avatar. mergeOther starts from
 * whichever copy has the better status and then applies the update, modify and avatar helpers,
 * each one gated by an inherited check. Equality and hashing use only address and account, so
 * every other field may differ between entries that count as equal.
 */
package com.zalvono.securesignin.auth

import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.backup.BackupData
import com.zalvono.securesignin.backup.SyncData
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.util.AddressUtil
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil

/**
 * swId defaults to noise?.rs, so an entry built from a NoiseData starts with that value unless
 * swId is passed in explicitly.
 */
data class AuthModel(
    var url: String,
    val address: String,
    val account: String,
    var hostname: String,
    val authenticatorId: String,
    val publicKey: String,
    val secretKey: String,
    var customName: String = "",
    var registrationToken: String? = null,
    override var hwId: String? = null,
    var noise: NoiseData? = null,
    val service: AuthService? = null,
    var c2AccessToken: String? = null,
    var c2Tenant: String? = null,
    override var modifiedTime: Long = AppTrueTime.getTrueTimeMillis(), // Modified Time
    override var avatarFileName: String? = null,
    var swId: String? = noise?.rs,
    var status: Status? = null,
    var emailVerifyState: EmailVerifyState? = null,
    var isUserClickedEmail: Boolean = false,
    var passwordChangedTime: Long? = null,
    var isMfaEnable: Boolean? = null,
    override var createdTime: Long = AppTrueTime.getTrueTimeMillis(),
    override var updatedTime: Long = AppTrueTime.getTrueTimeMillis(), // System Update Time (except for Modified Time and Merge Time)
    override var avatarModifiedTime: Long = AppTrueTime.getTrueTimeMillis() // Avatar Modified Time
) : SyncData() {
    enum class EmailVerifyState (val resId: Int) {
        NOT_CONFIGURED(R.string.backup_email_not_configured),
        UNVERIFIED(R.string.backup_email_unverified),
        VERIFIED(R.string.backup_email_verified),
    }

    enum class AddressType {
        IP,             // IP only
        DOMAIN,         // including hostname
        QUICKCONNECT,
        UNKNOWN,
    }

    enum class Status(
        val resId: Int
    ) {
        NORMAL(R.string.error_unknown),
        NO_PERMISSION(R.string.auth_status_session_expired),
        INVALIDATE_CERTIFICATE(R.string.auth_status_invalid_certificate),
        UNREACHABLE(R.string.error_connect_fail_offline),
        JUST_RESTORED(R.string.auth_status_just_restored),
        SA_PHONE_VALIDATION_REQUIRED(R.string.error_account_phone_validation_required),
        UNKNOWN(R.string.error_unknown);

        /**
         * Returns true only for NORMAL, UNREACHABLE and UNKNOWN.
         */
        fun isVerdictable(): Boolean {
            return this != NO_PERMISSION
                && this != INVALIDATE_CERTIFICATE
                && this != JUST_RESTORED
                && this != SA_PHONE_VALIDATION_REQUIRED
        }

        /**
         * Returns true for NO_PERMISSION, INVALIDATE_CERTIFICATE, SA_PHONE_VALIDATION_REQUIRED and
         * UNKNOWN.
         */
        fun isError(): Boolean {
            return this != NORMAL
                && this != UNREACHABLE
                && this != JUST_RESTORED
        }

        /**
         * Uses the status's index in statusPriorityArray, for example NORMAL gives 0 and
         * JUST_RESTORED gives 6. Every current Status is listed there, so the fallback value of 7
         * only applies to a value that is not listed.
         */
        fun getPriorityWhenDuplicated(): Int {
            return statusPriorityArray.indexOf(this).let {
                if (it < 0) MAX_PRIORITY_WHEN_DUPLICATED else it
            }
        }
    }

    /**
     * This is a body property, so data-class copy() does not carry it over, and every copy
     * recomputes its address type.
     */
    private var addressTypeCache: AddressType? = null

    /**
     * The field is marked transient, so serializers that honour transient fields leave it out;
     * copy() does not carry it over either.
     */
    @Transient
    var certificateItem: CertificateItem? = null

    override fun getNameForLog(): String {
        // Shows only the last four characters of hwId, for example "...ab12", and nothing when
        // hwId is null.
        return "$address / $account / ...${hwId?.takeLast(4) ?: ""}"
    }

    override fun evaluateId(): String {
        // With hwId "H1" and account "bob" the id is "H1:bob"; when hwId is null or empty it falls
        // back to the same value as evaluateAddressId.
        if (hwId.isNullOrEmpty()) return "$address:$account"
        return "$hwId:$account"
    }

    override fun evaluateAddressId(): String {
        return "$address:$account"
    }

    fun updateUrl(newUrl: String) {
        url = newUrl
    }

    fun hasToChangeUpdatedTime(newAuthModel: AuthModel): Boolean {
        // Returns true if updatedTime was never set (0) or if any field tracked by updatedTime
        // differs from the other entry.
        return updatedTime == 0L
            || hostname != newAuthModel.hostname
            || hwId != newAuthModel.hwId
            || swId != newAuthModel.swId
    }

    fun updateSwId(newSwId: String?) {
        swId = newSwId
        updatedTime = AppTrueTime.getTrueTimeMillis()
    }

    fun updateHwId(newHwId: String?) {
        hwId = newHwId
        updatedTime = AppTrueTime.getTrueTimeMillis()
        // Changing hwId also drops the registration token and the cached values.
        registrationToken = null
        invalidCaches()
    }

    fun updateHostname(newHostname: String) {
        hostname = newHostname
        updatedTime = AppTrueTime.getTrueTimeMillis()
    }

    override fun updateAddressWithRemoteData(remote: SyncData): SyncData {
        if (remote !is AuthModel) return this.deepCopy()
        // The url is kept only while the address is unchanged; otherwise url is blanked and the
        // remote address is taken. createdTime always comes from the remote entry.
        return this.copy(
            url = if (address == remote.address) this.url else "",
            address = if (address == remote.address) this.address else remote.address,
            createdTime = remote.createdTime,
        ).apply {
            // avatarTemp is not a constructor property, so copy() leaves it out and it is set
            // again here by hand.
            avatarTemp = this@AuthModel.avatarTemp
        }
    }

    override fun updateWithRemoteData(remote: SyncData): SyncData {
        if (remote !is AuthModel) return this.deepCopy()
        return this.copy(
            hostname = remote.hostname,
            hwId = remote.hwId,
            swId = remote.swId,
            updatedTime = remote.updatedTime,
        ).apply {
            avatarTemp = this@AuthModel.avatarTemp
        }
    }

    override fun modifyWithRemoteData(remote: SyncData): SyncData {
        if (remote !is AuthModel) return this.deepCopy()
        return this.copy(
            customName = remote.customName,
            modifiedTime = remote.modifiedTime
        ).apply {
            avatarTemp = this@AuthModel.avatarTemp
        }
    }

    override fun modifyAvatarWithRemoteData(remote: SyncData): SyncData {
        // Unlike the other sync helpers, this one returns the same instance, not a copy, when the
        // remote entry is of another type.
        if (remote !is AuthModel) return this
        // The local avatar file is deleted before the remote entry saves its own file.
        tryDeleteAvatarFile()
        remote.trySaveAvatarFile()
        return this.copy(
            avatarFileName = remote.avatarFileName,
            avatarModifiedTime = remote.avatarModifiedTime
        ).apply {
            avatarTemp = remote.avatarTemp
        }
    }

    override fun mergeOther(other: SyncData): SyncData {
        if (other !is AuthModel) return this.deepCopy()
        val thisPriority = this.status?.getPriorityWhenDuplicated() ?: MAX_PRIORITY_WHEN_DUPLICATED
        val thatPriority = other.status?.getPriorityWhenDuplicated() ?: MAX_PRIORITY_WHEN_DUPLICATED

        // A lower index wins, and a tie keeps this. For example, this NORMAL (0) against other
        // NO_PERMISSION (5) starts from this, and a null status counts as 7.
        val lessPrioritized = if (thatPriority < thisPriority) other else this
        return lessPrioritized.deepCopy().let {
            // Each gate compares the chosen entry with other, not the copy built so far, so when
            // other was chosen each step compares it with itself.
            if (lessPrioritized.isRemoteNewCreated(other)) { it.updateAddressWithRemoteData(other) } else { it }
        }.let {
            if (lessPrioritized.isRemoteModified(other)) { it.modifyWithRemoteData(other) } else { it }
        }.let {
            if (lessPrioritized.isRemoteUpdated(other)) { it.updateWithRemoteData(other) } else { it }
        }.also {
            if (lessPrioritized.isRemoteAvatarModified(other)) {
                it.updateAvatarFile(other)
            }
        }
    }

    override fun deepCopy(): SyncData {
        return this.copy().apply {
            // noise is the only field copied deeply; every other field is shared with the
            // original.
            this.noise = this@AuthModel.noise?.copy()

            avatarTemp = this@AuthModel.avatarTemp
        }
    }

    override fun createReservedOne(): SyncData {
        return this.copy().apply {
            // The reserved copy has no hwId, so its id falls back to address:account. updateHwId
            // also refreshes updatedTime and clears the token.
            updateHwId(null)
        }
    }

    override fun isInconsistentWith(remote: SyncData): Boolean {
        if (remote !is AuthModel) return false

        // The local avatar is rebuilt from the file on disk and compared with the remote entry's
        // avatarTemp.
        val thisAvatar = BackupData.toAvatar(getAvatarFile())
        val isInconsistent = customName != remote.customName
            || thisAvatar != remote.avatarTemp

        return isInconsistent
    }

    fun getAddressType(): AddressType {
        if (addressTypeCache != null) return addressTypeCache!!

        // QUICKCONNECT is checked before IP, and anything else counts as DOMAIN. The result is
        // cached only on success, so an UNKNOWN result is recomputed on the next call.
        return try {
            val hostName = address.split(*charArrayOf()).first().split(*charArrayOf()).first()
            (if (RelayUtil.isQuickConnectId(hostName)) {
                AddressType.QUICKCONNECT
            } else if (AddressUtil.isIpAddress(hostName)) {
                AddressType.IP
            } else {
                AddressType.DOMAIN
            }).also {
                addressTypeCache = it
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AddressType.UNKNOWN
        }
    }

    /**
     * Entries with the same address and account are equal even when their hwId or status differ;
     * hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthModel) return false
        if (address != other.address) return false
        if (account != other.account) return false
        return true
    }

    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + account.hashCode()
        return result
    }

    override fun getAvatarFolder() = avatarFolder

    /**
     * Never true for this type.
     */
    override fun isBothReservedForDSM(remote: SyncData): Boolean = false

    companion object {
        private const val AVATAR_FOLDER_AUTH = "auth"
        // Lower index wins when two entries are duplicated
        private val statusPriorityArray = arrayOf(
            Status.NORMAL,
            Status.SA_PHONE_VALIDATION_REQUIRED,
            Status.INVALIDATE_CERTIFICATE,
            Status.UNREACHABLE,
            Status.UNKNOWN,
            Status.NO_PERMISSION,
            Status.JUST_RESTORED
        )
        /**
         * Equals 7, one past the last index, so a null or unlisted status ties with the worst
         * possible rank.
         */
        val MAX_PRIORITY_WHEN_DUPLICATED = statusPriorityArray.size
        const val SUFFIX_FOR_DUPLICATED_HWID = ""

        val avatarFolder: String
            get() = AVATAR_FOLDER_AUTH
    }
}
