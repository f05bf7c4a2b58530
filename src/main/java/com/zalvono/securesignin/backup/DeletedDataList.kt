/*
 * Keeps deletion records, each pairing a deleted item's id, or for an AuthModel also its hashed
 * address id, with the true-time moment of deletion, capped at 250 entries. add drops an item's
 * earlier records and appends new ones, so the tail holds the newest. The lookups scan from the
 * end, so the latest match wins. isValidDelete lets a record override a synced item only when the
 * record is newer than every timestamp on that item. sortAndDistinct and merge combine lists.
 */
package com.zalvono.securesignin.backup

import com.google.gson.annotations.SerializedName
import com.zalvono.securesignin.auth.AuthModel

/**
 * Copies the entries of initData into a new list; the DeletedData elements themselves are not
 * copied.
 */
class DeletedDataList(initData: DeletedDataList? = null) : ArrayList<DeletedDataList.DeletedData>(
    initData?.toList() ?: listOf()
) {
    companion object {
        private const val DELETE_QUEUE_MAX_SIZE = 250
    }

    fun has(syncData: SyncData): Boolean {
        return indexOf(syncData) != -1 || indexOfByAddress(syncData) != -1
    }

    fun isValidDelete(syncData: SyncData): Boolean {
        return isValidDeleteById(syncData) || isValidDeleteByAddress(syncData)
    }

    private fun isValidDeleteById(syncData: SyncData): Boolean {
        val delete = this.getOrNull(indexOf(syncData))
            ?: return false

        // The comparison is strict: a delete at 1000 against a modifiedTime of 1000 returns false.
        return delete.modifiedTime > syncData.modifiedTime
                && delete.modifiedTime > syncData.avatarModifiedTime
                && delete.modifiedTime > syncData.createdTime
    }

    private fun isValidDeleteByAddress(syncData: SyncData): Boolean {
        val delete = this.getOrNull(indexOfByAddress(syncData))
            ?: return false

        return delete.modifiedTime > syncData.modifiedTime
                && delete.modifiedTime > syncData.avatarModifiedTime
                && delete.modifiedTime > syncData.createdTime
    }

    fun add(syncData: SyncData) {
        // always remove first to keep list sorted by modifiedTime
        remove(syncData)

        // The id record and the address record share this one timestamp.
        val now = AppTrueTime.getTrueTimeMillis()
        // An item with a null id gets no id record.
        syncData.id?.let {
            add(DeletedData(it, now))
        }

        if (syncData is AuthModel) {
            syncData.hashedAddressId?.let {
                add(DeletedData(it, now))
            }
        }

        // Because entries are appended, takeLast keeps the newest 250; at 251 entries the oldest
        // one is dropped.
        if (this.size > DELETE_QUEUE_MAX_SIZE) {
            val list = this.takeLast(DELETE_QUEUE_MAX_SIZE)
            this.clear()
            this.addAll(list)
        }
    }

    fun remove(syncData: SyncData) {
        // Drops entries matching either the item's id or its hashed address id.
        this.removeAll { it.id == syncData.id || it.id == syncData.hashedAddressId }
    }

    private fun indexOf(syncData: SyncData): Int {
        val iterator = this.listIterator(this.size)

        while (iterator.hasPrevious()) {
            val nextId = iterator.previous().id
            if (nextId == syncData.id) {
                // After previous(), nextIndex() is the index of the element just returned.
                return iterator.nextIndex()
            }
        }

        return -1
    }

    private fun indexOfByAddress(syncData: SyncData): Int {
        val iterator = this.listIterator(this.size)

        while (iterator.hasPrevious()) {
            val nextId = iterator.previous().id
            if (nextId == syncData.hashedAddressId) {
                return iterator.nextIndex()
            }
        }

        return -1
    }

    fun sortAndDistinct(): DeletedDataList {
        // sort
        if (this.size > 1) {
            // sortBy is stable, so entries with equal times keep their order.
            this.sortBy { it.modifiedTime }
        } else {
            return this
        }

        // distinct ids
        val deletedDataList = mutableListOf<DeletedData>()
        val set = mutableSetOf<String>()

        // Walking from the newest end keeps each id's latest entry: A@1, B@2, A@3 yields A@3, B@2.
        this.asReversed().forEach {
            if (set.add(it.id)) {
                deletedDataList.add(it)
            }
        }

        // Reversing back restores ascending time order before the newest 250 are kept.
        val list = deletedDataList.asReversed().takeLast(DELETE_QUEUE_MAX_SIZE)
        this.clear()
        this.addAll(list)
        return this
    }

    /**
     * If either side is null or empty, the other list itself is returned. Otherwise a new list
     * holds this list's entries followed by dataList's, neither sorted nor deduplicated;
     * sortAndDistinct does both.
     */
    fun merge(dataList: DeletedDataList?): DeletedDataList {
        if (dataList.isNullOrEmpty()) {
            return this
        } else if (this.isNullOrEmpty()) {
            return dataList
        }

        val resultList = DeletedDataList(this)

        resultList.addAll(dataList)

        return resultList
    }

    /**
     *
     * Information about a deleted item, stored in the list
     *
     */
    data class DeletedData(
        val id: String,
        // modified is UTC(utc +0) timestamp in millisecond
        @SerializedName("modified_time")
        val modifiedTime: Long
    )
}
