package com.zalvono.securesignin.ui

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.App
import com.zalvono.securesignin.BaseRepository
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.backup.DeletedDataList
import com.zalvono.securesignin.backup.SyncData
import com.zalvono.sylibx.webapi.extension.require
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [BaseRepository] that stores data in a [List].
 */
abstract class BaseListViewRepository<Model : SyncData> : BaseRepository<List<Model>>() {
    private val deleteQueueCoroutineScope = CoroutineScope(Dispatchers.IO + Job())
    private val mutableDataList: MutableLiveData<List<Model>> by lazy {
        // Copies into an ArrayList so the casts to MutableList elsewhere succeed. The list is then
        // edited in place and keeps the same instance.
        MutableLiveData(ArrayList(loadData(App.applicationContext)))
    }

    @get:Synchronized
    protected val dataList: LiveData<List<Model>>
        get() = mutableDataList.apply { require(value) }
    val liveDataList: LiveData<List<Model>> = dataList

    val size: Int
        get() = dataList.value?.size ?: 0

    override fun getEmptyData(): List<Model> = emptyList()

    val dataOrThrow: List<Model>
        get() = require(dataList.value)

    val dataOrNull: List<Model>?
        get() = dataList.value

    val dataOrEmpty: List<Model>
        get() = dataList.value ?: getEmptyData()

    fun getSortedTime(context: Context) =
        getPreferences(context).get(longPreferencesKey(KEY_SORTED_TIME)) ?: 0L

    fun setSortedTime(context: Context, time: Long = AppTrueTime.getTrueTimeMillis()) {
        // Blocks the calling thread until the value is persisted.
        runBlocking {
            getDataStore(context).edit { prefs ->
                prefs[longPreferencesKey(KEY_SORTED_TIME)] = time
            }
        }
    }

    fun getDeleteQueue(context: Context): DeletedDataList? {
        return getPreferences(context)[stringPreferencesKey(KEY_DELETE_QUEUE)]?.let {
            val type = object : TypeToken<DeletedDataList?>() {}.type
            try {
                // Malformed JSON yields null, which callers treat as an empty queue.
                Gson().fromJson(it, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Replace the delete queue with [deletedDataList].
     */
    private fun setDeleteQueue(context: Context, deletedDataList: DeletedDataList?) {
        val json = Gson().toJson(deletedDataList)
        runBlocking {
            getDataStore(context).edit { prefs ->
                prefs[stringPreferencesKey(KEY_DELETE_QUEUE)] = json
            }
        }
    }

    /**
     * Clear all data in the delete queue.
     */
    fun clearDeleteQueue(context: Context) {
        deleteQueueCoroutineScope.launch {
            // Once started, the queue write completes even if the launching job is cancelled.
            withContext(NonCancellable) {
                deleteQueueMutex.withLock {
                    setDeleteQueue(context, DeletedDataList())
                }
            }
        }
    }

    /**
     * Update the delete queue with [mergedDeletedDataList].
     */
    fun updateDeleteQueue(context: Context, mergedDeletedDataList: DeletedDataList) {
        deleteQueueCoroutineScope.launch {
            withContext(NonCancellable) {
                deleteQueueMutex.withLock {
                    // 1. Get delete queue, and keep the entries newer than the last merged one.
                    val deleteQueue = getDeleteQueue(context) ?: DeletedDataList()
                    // With an empty merged list, nothing is carried over and the stored queue
                    // becomes empty.
                    if (mergedDeletedDataList.isNotEmpty()) {
                        val lastTime = mergedDeletedDataList.last().modifiedTime
                        // Keeps local deletions newer than the last merged entry. For example, if
                        // the merged list ends at time 100 and the queue holds 90 and 120, only
                        // 120 is carried over.
                        val cropList = deleteQueue.filter { it.modifiedTime > lastTime }
                        if (cropList.isNotEmpty()) {
                            mergedDeletedDataList.addAll(cropList)
                            mergedDeletedDataList.sortAndDistinct()
                        }
                    }
                    // 2. Replace the old queue.
                    setDeleteQueue(context, mergedDeletedDataList)
                }
            }
        }
    }

    /**
     * Add new [data] into delete queue.
     */
    fun addToDeleteQueue(context: Context, data: Model) {
        deleteQueueCoroutineScope.launch {
            withContext(NonCancellable) {
                deleteQueueMutex.withLock {
                    val deleteQueue = getDeleteQueue(context) ?: DeletedDataList()
                    deleteQueue.add(data)
                    deleteQueue.sortAndDistinct()
                    setDeleteQueue(context, deleteQueue)
                }
            }
        }
    }

    @Synchronized
    override fun saveData(context: Context, data: List<Model>) {
        super.saveData(context, data)
        // Clearing the stored list when the caller passed that same instance would empty it before
        // addAll, so the copy runs only for a different list.
        if (data !== dataList.value) {
            (dataList.value as MutableList<Model>?)?.apply {
                clear()
                addAll(data)
            }
        }
        notifyDataUpdated()
    }

    @Synchronized
    open fun saveData(context: Context) {
        // Throws if the list was never loaded.
        super.saveData(context, dataList.value!!)
        notifyDataUpdated()
    }

    @Synchronized
    protected fun addData(model: Model) {
        (dataList.value as MutableList<Model>?)?.add(model)
    }

    /**
     * Return true if [dataList] contains [model].
     */
    open operator fun contains(model: Model): Boolean = dataList.value?.contains(model) ?: false

    @Synchronized
    open fun notifyDataUpdated() {
        // Re-posts the same list instance so observers are notified after in-place edits. This is
        // safe to call off the main thread.
        mutableDataList.postValue(mutableDataList.value)
    }

    /**
     *  Clear all avatar files with name not included in [dataList].
     */
    protected fun clearJunkAvatars(context: Context, folderPath: String) {
        val fileNameList = dataOrEmpty.mapNotNull { it.avatarFileName }.toSet()
        // listFiles returns null when the folder is missing, and then nothing is deleted.
        File(context.filesDir, folderPath).listFiles()
            ?.filter { !fileNameList.contains(it.name) }
            ?.forEach { it.delete() }
    }

    abstract fun clearJunkAvatars(context: Context)

    companion object {
        // Shared by every subclass, because all of them read and write the same delete-queue key.
        // Each read-modify-write of the queue holds this lock so concurrent updates are not lost.
        internal val deleteQueueMutex = Mutex()
        private const val KEY_SORTED_TIME = "sorted_time"
        private const val KEY_DELETE_QUEUE = "delete_queue"
    }
}
