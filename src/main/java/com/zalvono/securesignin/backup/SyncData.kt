/*
 * Base class for records that are synced with a remote copy. It caches ids derived by subclasses
 * and compares timestamps to decide whether the remote side is newer. It also manages an avatar
 * image stored under the app's files directory, in a folder chosen by each subclass. Avatar data
 * arrives as base64 text in avatarTemp; trySaveAvatarFile writes it to a new file and records the
 * file name, while updateAvatarFile copies another record's file. The avatar methods are
 * synchronized on the instance.
 */
package com.zalvono.securesignin.backup

import android.content.Context
import android.util.Base64
import com.zalvono.securesignin.App
import java.io.File
import org.apache.commons.io.FileUtils

abstract class SyncData {
    @Transient
    private var idCache: String? = null
    @Transient
    private var addressIdCache: String? = null
    @Transient
    private var hashedAddressIdCache: String? = null
    @Transient
    var avatarTemp: String? = null

    abstract var hwId: String?
    abstract var updatedTime: Long
        protected set
    abstract var avatarFileName: String?
    abstract var avatarModifiedTime: Long
        protected set
    abstract var createdTime: Long
        protected set
    abstract fun getNameForLog(): String
    abstract fun getAvatarFolder(): String
    protected abstract fun evaluateId(): String?
    protected abstract fun evaluateAddressId(): String?

    val id: String? get() {
        // An empty cached string counts as missing, and a null result is evaluated again on every
        // read.
        val idCache = this.idCache
        if (idCache != null && idCache.isNotEmpty()) {
            return idCache
        }
        this.idCache = evaluateId()
        return this.idCache
    }

    open fun updateModifiedTime() {
        modifiedTime = AppTrueTime.getTrueTimeMillis()
    }

    /**
     * When calling this func directly, manually pass the newest modifiedTime if you don't want it to be updated to the latest time
     */
    open fun updateAvatarModifiedTime(updatedModifiedTime: Long? = null) {
        avatarModifiedTime = updatedModifiedTime ?: AppTrueTime.getTrueTimeMillis()
    }

    open fun updateCreatedTime(createdTime: Long? = null) {
        this.createdTime = createdTime ?: AppTrueTime.getTrueTimeMillis()
    }

    abstract fun updateWithRemoteData(remote: SyncData): SyncData
    abstract fun modifyWithRemoteData(remote: SyncData): SyncData
    abstract fun mergeOther(other: SyncData): SyncData
    abstract fun modifyAvatarWithRemoteData(remote: SyncData): SyncData
    abstract fun updateAddressWithRemoteData(remote: SyncData): SyncData
    abstract fun isBothReservedForDSM(remote: SyncData): Boolean
    abstract fun deepCopy(): SyncData
    abstract fun isInconsistentWith(remote: SyncData): Boolean
    abstract fun createReservedOne(): SyncData

    /**
     * Clears all three cached ids, so the next read of id or addressId calls the evaluate methods
     * again.
     */
    protected open fun invalidCaches() {
        idCache = null
        addressIdCache = null
        hashedAddressIdCache = null
    }

    val addressId: String? get() {
        val addressIdCache = this.addressIdCache
        if (addressIdCache != null && addressIdCache.isNotEmpty()) {
            return addressIdCache
        }
        this.addressIdCache = evaluateAddressId()
        return this.addressIdCache
    }

    val hashedAddressId: String? get() {
        val hashedAddressIdCache = this.hashedAddressIdCache
        if (hashedAddressIdCache != null && hashedAddressIdCache.isNotEmpty()) {
            return hashedAddressIdCache
        }
        // Returns the SHA-1 of the current addressId, or null when addressId is null.
        return addressId?.let { HashUtil.sha1Hash(it) }
    }

    /**
     * A match on either addressId or id is enough; both do not need to agree.
     */
    fun isTheSameServerAndAccountWith(other: SyncData): Boolean =
        this === other || (this.addressId == other.addressId || this.id == other.id)

    /**
     * If the other equals the current obj, or the other has not been updated yet
     */
    fun isRemoteUpdated(remote: SyncData): Boolean = when {
        remote === this -> false
        // A zero time on the remote means it was never set, so the remote is not newer. Ties are
        // not newer either: with a local time of 1000, a remote of 1000 gives false and a remote
        // of 1001 gives true.
        remote.updatedTime == 0L -> false
        else -> remote.updatedTime > updatedTime
    }

    /**
     * If the other equals the current obj, or the other has not been updated yet
     */
    fun isRemoteModified(remote: SyncData): Boolean = when {
        remote === this -> false
        // The same rule as isRemoteUpdated, applied to modifiedTime.
        remote.modifiedTime == 0L -> false
        else -> remote.modifiedTime > modifiedTime
    }

    /**
     * If the other equals the current obj, or the other has not been updated yet
     */
    fun isRemoteAvatarModified(remote: SyncData): Boolean = when {
        remote === this -> false
        // The same rule, applied to avatarModifiedTime.
        remote.avatarModifiedTime == 0L -> false
        else -> remote.avatarModifiedTime > avatarModifiedTime
    }

    /**
     * If the other equals the current obj, or the other has not been updated yet
     */
    fun isRemoteNewCreated(remote: SyncData): Boolean = when {
        remote === this -> false
        // The same rule, applied to createdTime.
        remote.createdTime == 0L -> false
        else -> remote.createdTime > createdTime
    }

    abstract var modifiedTime: Long
        protected set

    /**
     * Each call creates a new, uniquely named, empty file; mkdir does nothing when the folder
     * already exists.
     */
    fun createAvatarFile(): File =
        File(App.applicationContext.filesDir, getAvatarFolder()).run {
            mkdir()
            return File.createTempFile("avatar", ".png", this)
        }

    fun getAvatarFile(context: Context? = null): File? =
        (context ?: App.applicationContext).run {
            // With no file name it returns null without touching the disk; otherwise it returns
            // the path whether or not the file exists.
            val fileName = avatarFileName ?: return@run null
            return File(filesDir, getAvatarFolder()).run {
                mkdir()
                File(this, fileName)
            }
        }

    @Synchronized
    fun updateAvatarFile(other: SyncData) {
        val file = other.getAvatarFile()
        if (file != null) {
            val myFile = createAvatarFile()
            // Overwrite is needed because createTempFile has already created the empty target
            // file.
            file.copyTo(myFile, overwrite = true)
            avatarFileName = myFile.name
            // Copies the other record's avatar time rather than the current time, so afterwards
            // the two avatars compare as equally new.
            updateAvatarModifiedTime(other.avatarModifiedTime)
        } else {
            // If the other record has no avatar, this record drops its own file name but still
            // takes the other's timestamp.
            avatarFileName = null
            updateAvatarModifiedTime(other.avatarModifiedTime)
        }
    }

    @Synchronized
    fun trySaveAvatarFile() {
        val avatarData = avatarTemp
        if (avatarData?.isNotEmpty() == true) {
            try {
                val newAvatarFile = createAvatarFile()
                val byteArray =
                    Base64.decode(avatarData, Base64.URL_SAFE or Base64.NO_WRAP)
                FileUtils.writeByteArrayToFile(newAvatarFile, byteArray)
                // avatarTemp is cleared only after the write succeeds, so a failed attempt leaves
                // the data in place for a later call.
                avatarTemp = null
                avatarFileName = newAvatarFile.name
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun tryDeleteAvatarFile() {
        val avatarFileName = avatarFileName
        if (!avatarFileName.isNullOrEmpty()) {
            try {
                val avatarFile = getAvatarFile()
                if (avatarFile != null) {
                    // The name is cleared before the delete, so the record stops referring to the
                    // file even if deletion fails.
                    this.avatarFileName = null
                    avatarFile.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
