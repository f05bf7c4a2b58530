/*
 * Holds the list screen's AuthItems, built from repository data. It saves either the full list or
 * a reordered copy back through AuthRepository. buildListItems and saveData are synchronized on
 * the view model, so a rebuild and a save don't interleave.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    var isActionMode = MutableLiveData(false)
    val listData: LiveData<List<AuthModel>> = AuthRepository.liveDataList

    private val context get() = getApplication<Application>()
    val listItems: MutableList<AuthItem> = ArrayList()
    val filterListItems: MutableList<AuthItem> = ArrayList()
    var isRefreshing = MutableLiveData(false)
    var isNetworkUnavailable = MutableLiveData(false)

    init {
        buildListItems()
    }

    @Synchronized
    fun buildListItems() {
        val listData = AuthRepository.dataOrThrow

        // Rebuilding discards existing AuthItems, including their cached initial and avatar Uri.
        listItems.clear()
        for (item in listData) {
            listItems.add(AuthItem(item))
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun saveData() {
        // If the sizes differ, listItems is saved in its own order. Otherwise filterListItems is
        // saved, and the sorted time is recorded only if the id order differs, e.g. [a, b] against
        // [b, a].
        var listModel = if(listItems.size != filterListItems.size) {
            listItems.map {
                it.authModel
            }
        }
        else {
            if (listItems.map { it.authModel.id } != filterListItems.map { it.authModel.id }) {
                //Something has been changed
                AuthRepository.setSortedTime(context)
            }

            filterListItems.map{
                it.authModel
            }
        }

        // Replaces the contents of the LiveData's current list in place rather than posting a new
        // list; if its value is null, only the save below runs.
        listData.value?.let { listValueBackUp ->
            listValueBackUp as MutableList<AuthModel>

            listValueBackUp.clear()
            listValueBackUp.addAll(listModel)
        }
        AuthRepository.saveDataAndScheduleBackUp(context)
    }
}
