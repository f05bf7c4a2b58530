/*
 * Holds one time-based one-time password account and how it syncs: generateCode derives the
 * current code from the Base32 secret, and the SyncData overrides decide identity and merging.
 * evaluateId gives an entry with a hwId and an account prefix in its label an id made of that
 * pair, and otherwise hashes the OTP parameters. When remote data replaces local data,
 * modifyWithRemoteData keeps the avatar fields local, while modifyAvatarWithRemoteData takes them
 * from the remote.
 */
package com.zalvono.securesignin.otp

import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.backup.BackupData
import com.zalvono.securesignin.backup.HashUtil
import com.zalvono.securesignin.backup.SyncData
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import java.util.Date
import java.util.concurrent.TimeUnit
import org.apache.commons.codec.binary.Base32

/**
 * Only secret, algorithm, digits and period feed generateCode; modifiedTime and avatarModifiedTime
 * default to AppTrueTime's clock at construction.
 */
data class OtpData (
        var name: String,
        val label: String,
        val issuer: String,
        val secret: String,
        val type: String,
        val algorithm: HmacAlgorithm,
        val counter: Int,
        val digits: Int = TOTP.TOTP_DEFAULT_DIGITS,
        val period: Long = TOTP.TOTP_DEFAULT_PERIOD,

        override var hwId: String? = null,
        override var modifiedTime: Long = AppTrueTime.getTrueTimeMillis(),
        override var avatarFileName: String? = null,
        override var createdTime: Long = 0L,
        override var updatedTime: Long = 0L,
        override var avatarModifiedTime: Long = AppTrueTime.getTrueTimeMillis()): SyncData() {

    companion object {
        const val AVATAR_FOLDER_OTP = "otp"
    }

    /**
     * For TOTP entries it fixes type to "totp" and counter to 0, sets avatarFileName to null, and
     * sets createdTime and updatedTime to 0.
     */
    constructor(
            name: String,
            label: String,
            issuer: String,
            secret: String,
            algorithm: HmacAlgorithm = HmacAlgorithm.SHA1,
            digits: Int = TOTP.TOTP_DEFAULT_DIGITS,
            hwId: String? = null,
            period: Long = TOTP.TOTP_DEFAULT_PERIOD,
            modifiedTime: Long = AppTrueTime.getTrueTimeMillis(),
            avatarModifiedTime: Long = AppTrueTime.getTrueTimeMillis())
            : this(name, label, issuer, secret, "totp", algorithm, 0, digits, period, hwId, modifiedTime, null, 0L,  0L, avatarModifiedTime)




    fun generateCode(currentTimeMillis: Long = System.currentTimeMillis()): String {
        if (secret.isEmpty()) {
            return ""
        }
        // period is read as seconds, so with period 30 and currentTimeMillis 95000 the code
        // belongs to time step 3 (95 / 30, rounded down).
        val timeBasedOneTimePasswordConfig = TimeBasedOneTimePasswordConfig(period, TimeUnit.SECONDS, digits, algorithm)
        val timeBasedOneTimePasswordGenerator = TimeBasedOneTimePasswordGenerator(Base32().decode(secret), timeBasedOneTimePasswordConfig)
        return try {
            timeBasedOneTimePasswordGenerator.generate(Date(currentTimeMillis))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * Only these six fields feed the fallback id, so name, hwId and timestamps never change it.
     */
    private data class IdClass (
            val algorithm: HmacAlgorithm,
            val digits: Int,
            val issuer: String,
            val label: String,
            val period: Long,
            val secret: String) {
        constructor(otpData: OtpData) : this (otpData.algorithm, otpData.digits, otpData.issuer, otpData.label, otpData.period, otpData.secret)
    }

    override fun getAvatarFolder(): String {
        return AVATAR_FOLDER_OTP
    }

    override fun getNameForLog(): String {
        return "${name.ifEmpty { issuer }} / $label / $hwId"
    }

    override fun evaluateId(): String {
        // hwId "A1" with label "bob@host" gives "A1:bob"; without a hwId or an account prefix, the
        // id falls back to the hash.
        if (!hwId.isNullOrEmpty() && getDSMAccountFromLabel() != null) {
            return "${hwId}:${getDSMAccountFromLabel()}"
        }
        return HashUtil.sha1Hash(IdClass(this))
    }

    override fun evaluateAddressId(): String? {
        return this.id
    }

    override fun updateAddressWithRemoteData(remote: SyncData): SyncData {
        return this
    }

    override fun updateWithRemoteData(remote: SyncData): SyncData {
        return this
    }

    override fun modifyWithRemoteData(remote: SyncData): SyncData {
        if (remote !is OtpData) {
            return this
        }
        // The remote entry replaces this one, but the avatar file name, its timestamp and
        // avatarTemp stay local.
        return remote.copy(
                avatarFileName = this.avatarFileName,
                avatarModifiedTime = this.avatarModifiedTime
        ).also { it.avatarTemp = this.avatarTemp }
    }

    override fun modifyAvatarWithRemoteData(remote: SyncData): SyncData {
        if (remote !is OtpData) {
            return this
        }
        // The local avatar file is deleted and the remote one saved before this entry takes over
        // the remote avatar fields; all other fields stay local.
        this.tryDeleteAvatarFile()
        remote.trySaveAvatarFile()
        return this.copy (
                avatarFileName = remote.avatarFileName,
                avatarModifiedTime = remote.avatarModifiedTime
        ).also { it.avatarTemp = remote.avatarTemp }
    }

    override fun mergeOther(other: SyncData): SyncData {
        return this
    }

    override fun deepCopy(): SyncData {
        // copy() only carries primary-constructor properties, so avatarTemp is copied by hand here
        // and in the other copies.
        return this.copy().also { it.avatarTemp = this.avatarTemp }
    }

    /**
     * True only when this side has a hwId, both sides share an id and their secrets differ.
     */
    override fun isBothReservedForDSM(remote: SyncData): Boolean {
        if (remote !is OtpData) { return false }
        if (hwId == null) return false
        if (id != remote.id) { return false }
        return !this.secret.equals(remote.secret)
    }

    /**
     * Dropping hwId makes evaluateId on the copy fall back to the parameter hash.
     */
    override fun createReservedOne(): SyncData {
        return this.copy(
                hwId = null
        ).also { it.avatarTemp = this.avatarTemp }
    }

    override fun isInconsistentWith(remote: SyncData): Boolean {
        if (remote !is OtpData) { return false }
        // The avatar file converted by BackupData.toAvatar is compared with the remote's
        // avatarTemp, and a different name also counts.
        val avatar = BackupData.toAvatar(getAvatarFile())

        return this.name != remote.name || avatar != remote.avatarTemp
    }

    fun getDSMAccountFromLabel(): CharSequence? {
        // lastIndexOf keeps earlier "@" signs in the account, so "a@b@host" gives "a@b"; an index
        // of 0 (a leading "@") or -1 (no "@") gives null.
        val index = label.lastIndexOf("@")
        if (index < 1) {
            return null
        }
        return label.subSequence(0, index)
    }

    // Equality covers only the OTP parameters; name, type, counter and timestamps are ignored,
    // and a missing hwId counts as an empty one.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OtpData) return false
        if (label != other.label) return false
        if (issuer != other.issuer) return false
        if (secret != other.secret) return false
        if (algorithm != other.algorithm) return false
        if (digits != other.digits) return false
        if (period != other.period) return false
        if ((hwId ?: "") != (other.hwId ?: "")) return false
        return true
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + issuer.hashCode()
        result = 31 * result + secret.hashCode()
        result = 31 * result + algorithm.hashCode()
        result = 31 * result + digits
        result = 31 * result + period.hashCode()
        // A null hwId hashes to 0, the same as the hash of "", so entries that equals treats as
        // equal also hash alike.
        result = 31 * result + (hwId?.hashCode() ?: 0)
        return result
    }


}
