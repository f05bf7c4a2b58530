/*
 * Holds the state shared by login log screens: a plain item list plus LiveData flags that only
 * subclasses can set, while they implement loadData, loadMore and onRefresh. PAGE_SIZE is the
 * shared page size constant.
 */
package com.zalvono.securesignin.ui.loginlog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.ui.SingleLiveEvent

abstract class BaseLoginLogViewModel(application: Application, val authModel: AuthModel?): AndroidViewModel(application) {

    companion object {
        const val PAGE_SIZE = 25
    }

    /**
     * A plain list, so changes to it are not observable by themselves; observers only see the
     * LiveData fields below.
     */
    val listItems: MutableList<LoginLogItem> = ArrayList()

    /**
     * This and isLoaded start as null rather than false, so observers can tell "not yet reported"
     * apart from an explicit false.
     */
    var isListItemUpdated: MutableLiveData<Boolean> = MutableLiveData<Boolean>(null)
        protected set
    var isRefreshing = MutableLiveData(false)
        protected set
    var exception = SingleLiveEvent<Exception>(null)
        protected set
    var isLoaded = MutableLiveData<Boolean>(null)
        protected set // to indicate initial data loaded
    var passwordChangedTime: Long? = null
        protected set
    var isSupportChangePassword: Boolean? = null
        protected set

    abstract fun loadData()
    abstract fun loadMore()
    abstract fun onRefresh()
}
