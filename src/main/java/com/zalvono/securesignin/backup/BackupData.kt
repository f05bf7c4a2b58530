/*
 * Builds the Gson-serialized backup snapshot of OTP entries and sign-in (auth) entries, together
 * with each list's sorted time and delete queue. The companion build methods turn OtpData and
 * AuthModel into private backup records and embed each avatar as URL-safe Base64 unless noAvatar
 * is set; the Context overload reads the sorted times and delete queues from the repositories.
 * Restoring runs the other way: toOtpDataList and toAuthDataList rebuild domain objects and put
 * the embedded avatar string into avatarTemp. toDataHash fingerprints only the two lists without
 * avatars, and replaceAvatar moves avatars from another snapshot onto this one's entries.
 */
package com.zalvono.securesignin.backup

import android.content.Context
import android.util.Base64
import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.otp.TOTP
import com.zalvono.sylibx.login.util.AddressUtil
import java.io.File
import java.nio.file.Files

/**
 * This is the file format we used in our backup file.
 * Besides the data that shows in UI, we also store the sorted times and delete queues for restore.
 */
class BackupData private constructor(
    @SerializedName("otp_list")
    private val otpList: List<OtpBackupData>? = null,
    @SerializedName("auth_list")
    private val authList: List<AuthBackupData>? = null,
    @SerializedName("otp_sorted_time")
    private val _otpSortedTime: Long? = null,
    @SerializedName("otp_delete_history_queue")
    private val otpDeleteQueue: DeletedDataList? = null,
    @SerializedName("auth_sorted_time")
    private val _authSortedTime: Long? = null,
    @SerializedName("auth_delete_history_queue")
    private val authDeleteQueue: DeletedDataList? = null,
) {
    /* Public methods */
    fun toOtpDataList(): List<OtpData> =
        mutableListOf<OtpData>().apply {
            // A null list gives an empty result. The avatar string goes into avatarTemp so that a
            // later build embeds it directly instead of reading an avatar file.
            otpList?.forEach {
                val data = it.toOriginalData()
                it.avatar?.let { str ->
                    data.avatarTemp = str
                }
                add(data)
            }
        }

    fun toAuthDataList(): List<AuthModel> =
        mutableListOf<AuthModel>().apply {
            // Works like toOtpDataList; a null auth list gives an empty result, and each avatar
            // string is kept in avatarTemp.
            authList?.forEach {
                val data = it.toOriginalData()
                it.avatar?.let { str ->
                    data.avatarTemp = str
                }
                add(data)
            }
        }

    /**
     * Each call builds a fresh DeletedDataList from the stored queue, which may be null.
     */
    fun toOtpDeleteQueue(): DeletedDataList = DeletedDataList(otpDeleteQueue)

    fun toAuthDeleteQueue(): DeletedDataList = DeletedDataList(authDeleteQueue)

    /**
     * A missing sorted time reads as 0, and the auth getter below does the same.
     */
    fun getOtpSortedTime(): Long = _otpSortedTime ?: 0

    fun getAuthSortedTime(): Long = _authSortedTime ?: 0

    /* Hash of the backed up data, without avatars. */
    fun toDataHash(): String =
        HashClass(
            authList = authList?.map { authData ->
                authData.copy(avatar = null)
            },
            otpList = otpList?.map { otpData ->
                otpData.copy(avatar = null)
            }
        ).let { HashUtil.sha1Hash(it) }

    /**
     * Keeps this snapshot's entries but takes avatarTemp and avatarModifiedTime from matching
     * entries in avatarData. Unmatched entries get avatarModifiedTime 0 and a null avatarTemp, and
     * a null avatarData leaves every entry unmatched. Because the rebuild uses noAvatar = false, a
     * null avatarTemp makes build fall back to the entry's local avatar file, if one exists.
     */
    fun replaceAvatar(avatarData: BackupData?): BackupData {
        val avatarAuthModelList = avatarData?.toAuthDataList()?: emptyList()
        val newAuthDataList = toAuthDataList().map { authData ->
            // Find avatar by Id, otherwise by AccountAndServer
            val authAvatarData = avatarAuthModelList.firstOrNull {
                // The first lookup needs both addressId and id to match. If none does, the second
                // lookup takes the first entry for which isTheSameServerAndAccountWith is true.
                it.addressId == authData.addressId && it.id == authData.id
            } ?: avatarAuthModelList.firstOrNull { authData.isTheSameServerAndAccountWith(it) }

            // avatarTemp is not a copy parameter, so it is set in apply after copy; without that
            // step the merged avatar would be lost.
            authData.copy(avatarModifiedTime = authAvatarData?.avatarModifiedTime ?: 0L).apply {
                avatarTemp = authAvatarData?.avatarTemp
            }
        }

        val avatarOtpDataList = avatarData?.toOtpDataList() ?: emptyList()
        // OTP entries are matched by id only, with no fallback lookup.
        val newOtpDataList = toOtpDataList().map { otpData ->
            val otpAvatarData = avatarOtpDataList.firstOrNull { it.id == otpData.id }
            otpData.copy(avatarModifiedTime = otpAvatarData?.avatarModifiedTime ?: 0L).apply {
                    avatarTemp = otpAvatarData?.avatarTemp
            }
        }

        // Both delete queues and sorted times carry over unchanged; only the lists are rebuilt,
        // with avatars embedded.
        return build(
            otpListData = newOtpDataList,
            otpSortedTime = getOtpSortedTime(),
            otpDeleteQueue = otpDeleteQueue,
            authListData = newAuthDataList,
            authSortedTime = getAuthSortedTime(),
            authDeleteQueue = authDeleteQueue,
            noAvatar = false
        )
    }

    /* Private classes */
    private data class OtpBackupData(
        val algorithm: String,
        val avatar: String?,
        @SerializedName("avatar_modified_time")
        val avatarModifiedTime: Long?,
        @SerializedName("custom_name")
        val customName: String,
        val digits: Int,
        @SerializedName("hw_id")
        val hwId: String,
        val issuer: String,
        val label: String,
        @SerializedName("modified_time")
        val modifiedTime: Long?,
        val period: Long?,
        val secret: String
    ) {
        /**
         * Maps an OtpData into the backup record. A null hwId is stored as an empty string, and
         * the algorithm is stored in its backup string form.
         */
        constructor(otpData: OtpData, avatar: String?) : this(
            algorithm = otpData.algorithm.getBackupFormat(),
            avatar = avatar,
            avatarModifiedTime = otpData.avatarModifiedTime,
            customName = otpData.name,
            digits = otpData.digits,
            hwId = otpData.hwId ?: "",
            issuer = otpData.issuer,
            label = otpData.label,
            modifiedTime = otpData.modifiedTime,
            period = otpData.period,
            secret = otpData.secret
        )

        /**
         * If validateSecretKeyOrNull returns a key, that key becomes the secret; otherwise the
         * stored secret is used as it is. The two branches differ only in the secret.
         * avatarModifiedTime falls back to modifiedTime and then 0: null and 1000 give 1000. A
         * null period becomes TOTP_DEFAULT_PERIOD.
         */
        fun toOriginalData(): OtpData =
            OtpCodeParser.validateSecretKeyOrNull(secret)?.let { formatKey ->
                OtpData(
                    name = customName,
                    algorithm = algorithm.toAlgorithm(),
                    avatarModifiedTime = avatarModifiedTime ?: modifiedTime ?: 0,

                    // OtpData essential fields
                    digits = digits,
                    hwId = hwId,
                    issuer = issuer,
                    label = label,
                    modifiedTime = modifiedTime ?: 0,
                    period = period ?: TOTP.TOTP_DEFAULT_PERIOD,
                    secret = formatKey
                )
            } ?: OtpData(
                name = customName,
                algorithm = algorithm.toAlgorithm(),
                avatarModifiedTime = avatarModifiedTime ?: modifiedTime ?: 0,

                // OtpData essential fields
                digits = digits,
                hwId = hwId,
                issuer = issuer,
                label = label,
                modifiedTime = modifiedTime ?: 0,
                period = period ?: TOTP.TOTP_DEFAULT_PERIOD,
                secret = secret
            )
    }

    /**
     * Gson record for one sign-in entry; only the avatar and the nullable Long and ID fields may
     * be absent.
     */
    private data class AuthBackupData(
        val account: String,
        val address: String,
        val avatar: String?,
        @SerializedName("avatar_modified_time")
        val avatarModifiedTime: Long?,
        @SerializedName("created_time")
        val createdTime: Long?,
        @SerializedName("custom_name")
        val customName: String,
        val hostname: String,
        @SerializedName("hw_id")
        val hwId: String?,
        @SerializedName("modified_time")
        val modifiedTime: Long?,
        val service: String,
        @SerializedName("sw_id")
        val swId: String?,
        @SerializedName("updated_time")
        val updatedTime: Long?
    ) {
        /**
         * A null service is stored as DSM, and the service is written as its lowercased string
         * form.
         */
        constructor(authModel: AuthModel, avatar: String?) : this(
            account = authModel.account,
            address = authModel.address,
            avatar = avatar,
            avatarModifiedTime = authModel.avatarModifiedTime,
            createdTime = authModel.createdTime,
            customName = authModel.customName,
            hostname = authModel.hostname,
            hwId = authModel.hwId,
            modifiedTime = authModel.modifiedTime,
            service = (authModel.service ?: AuthService.DSM).toString().lowercase(),
            swId = authModel.swId,
            updatedTime = authModel.updatedTime
        )

        /**
         * The address is normalized through AddressUtil.unifyAddress before the model is built.
         */
        fun toOriginalData(): AuthModel {
            val address = AddressUtil.unifyAddress(address)
            // If the stored service string does not resolve, the entry is treated as SA when hwId
            // equals "synology-account", and as DSM otherwise.
            val service = AuthService.from(service)
                ?: if (hwId == "synology-account") AuthService.SA else AuthService.DSM

            // Positional fields not kept in the backup are filled with empty strings. createdTime
            // and avatarModifiedTime fall back to modifiedTime and then 0, while a null
            // updatedTime becomes 0.
            return AuthModel(
                "",
                address,
                account,
                hostname,
                "",
                "",
                "",
                customName,
                hwId = hwId,
                service = service,
                modifiedTime = modifiedTime ?: 0L,
                swId = swId,
                createdTime = createdTime ?: modifiedTime ?: 0L,
                updatedTime = updatedTime ?: 0L,
                avatarModifiedTime = avatarModifiedTime ?: modifiedTime ?: 0L,
            ).apply {
                // Every rebuilt entry is marked JUST_RESTORED.
                status = AuthModel.Status.JUST_RESTORED
            }
        }
    }

    /**
     * Holds only the two lists, so sorted times and delete queues never change the hash;
     * toDataHash also clears every avatar before hashing.
     */
    private data class HashClass(
        @SerializedName("auth_list")
        private val authList: List<AuthBackupData>? = null,
        @SerializedName("otp_list")
        private val otpList: List<OtpBackupData>? = null,
    )

    /* Static methods */
    companion object {
        /**
         * Reads the sorted times and delete queues from the repositories. A null queue becomes an
         * empty DeletedDataList, so the stored queue fields are non-null on this path. The method
         * is synchronized on the companion object.
         */
        @Synchronized
        fun build(
            context: Context,
            otpListData: List<OtpData>,
            authListData: List<AuthModel>,
            noAvatar: Boolean = false,
        ): BackupData =
            build(
                otpListData = otpListData,
                otpSortedTime = OtpRepository.getSortedTime(context),
                otpDeleteQueue = OtpRepository.getDeleteQueue(context) ?: DeletedDataList(),
                authListData = authListData,
                authSortedTime = AuthRepository.getSortedTime(context),
                authDeleteQueue = AuthRepository.getDeleteQueue(context) ?: DeletedDataList(),
                noAvatar = noAvatar
            )

        /**
         * Converts each domain object into its backup record in list order; the sorted times and
         * delete queues are stored as given.
         */
        fun build(
            otpListData: List<OtpData>,
            otpSortedTime: Long,
            otpDeleteQueue: DeletedDataList?,
            authListData: List<AuthModel>,
            authSortedTime: Long,
            authDeleteQueue: DeletedDataList?,
            noAvatar: Boolean = false,
        ): BackupData =
            BackupData(
                otpList = otpListData.map {
                    // Avatar choice for each entry: null when noAvatar is set, otherwise
                    // avatarTemp, otherwise the encoded avatar file. The same order applies to
                    // auth entries.
                    OtpBackupData(
                        otpData = it,
                        avatar = if (noAvatar) null else it.avatarTemp?: toAvatar(it.getAvatarFile())
                    )
                },
                authList = authListData.map {
                    AuthBackupData(
                        authModel = it,
                        avatar = if (noAvatar) null else it.avatarTemp?: toAvatar(it.getAvatarFile())
                    )
                },
                _otpSortedTime = otpSortedTime,
                otpDeleteQueue = otpDeleteQueue,
                _authSortedTime = authSortedTime,
                authDeleteQueue = authDeleteQueue,
            )

        /**
         * Returns null for a null or missing file.
         */
        fun toAvatar(file: File?): String? =
            if (file != null && file.exists()) {
                try {
                    // The flags are combined into one Base64 option: no line breaks, and '-' and
                    // '_' replace '+' and '/'.
                    Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP + Base64.URL_SAFE)
                } catch (e: Exception) {
                    // A read or encode failure is logged, and the entry is then backed up with no
                    // avatar.
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
    }
}
