/*
 * Loads the user's login history from two server logs and merges them newest first into listItems.
 * One is the personal activity log; the other is an abnormal-login log, used only when the server
 * offers it. onRefresh resets both paging cursors and leftover buffers before calling loadData,
 * and loadMore calls loadData directly. loadData runs the network calls on IO and hands the
 * results to updateListItems on the main thread. updateListItems emits one page, stores the
 * entries it does not show in two buffers, and moves each cursor on so the next request tops its
 * buffer back up. passwordChangedTime and isSupportChangePassword are fetched only while they are
 * still null.
 */
package com.zalvono.securesignin.ui.loginlog

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.ConnectionManagerExt.checkAndQueryAllForSecureSignInAsync
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.loginlog.NormalUserWebApi
import com.zalvono.securesignin.loginlog.SecurityAdvisorLoginActivityUserWebApi
import com.zalvono.securesignin.loginlog.SyslogClientPersonalActivityWebApi
import com.zalvono.securesignin.suspicioussignin.AuthKeyWebApi
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

class LoginLogViewModel(application: Application, authModel: AuthModel?) : BaseLoginLogViewModel(application, authModel) {
    /**
     * Ignores modelClass and always builds a LoginLogViewModel, so it must only be requested for
     * that class.
     */
    class Factory(private val application: Application, private val authModel: AuthModel?) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LoginLogViewModel(application, authModel) as T
        }
    }

    /**
     * The abn* cursors page the abnormal-login log and the others page the personal activity log;
     * both limits start at 50 and are recomputed after each page.
     */
    var abnOffset = 0
    var offset = 0
    var abnLimit: Int = 50
    var limit: Int = 50

    /**
     * Null when no AuthModel is given, and then loadData does nothing; the resume interceptor is
     * added only when the model carries noise.
     */
    val conn: ConnectionManager? = authModel?.let {
        AppConnectionManager(application, it.url.toHttpUrl(), it.account, it.address).apply {
            it.noise?.let { noise ->
                addInterceptor(AuthResumeInterceptor(this, it.account, noise, "secure_signin"))
            }
        }
    }
    /**
     * Abnormal entries fetched but not yet shown, carried into the next updateListItems call.
     */
    private val abnTBDItems = mutableListOf<SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo.Item>()

    private val TBDItems = mutableListOf<SyslogClientPersonalActivityWebApi.PersonalActivityVo.Item>()

    override fun onRefresh() {
        // Cancelling first lets the reload start even while a load is running, because loadData
        // drops calls while its job is active.
        loadDataJob?.cancel()
        isRefreshing.value = true
        offset = 0
        abnOffset = 0
        limit = 50
        abnLimit = 50
        abnTBDItems.clear()
        TBDItems.clear()
        loadData()
    }

    override fun loadMore() {
        loadData()
    }

    private var loadDataJob: Job? = null

    override fun loadData() {
        // Calls made while a load is still running are dropped; a refresh cancels the running load first.
        if (loadDataJob?.isActive == true) return
        if (conn == null) return

        isRefreshing.value = true
        loadDataJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    conn.checkAndQueryAllForSecureSignInAsync()
                    val asyncs = mutableListOf<Deferred<BaseVo<NormalUserWebApi.NormalUserVo>?>?>()
                    // The password info is requested only until a value has been stored.
                    if (passwordChangedTime == null) {
                        asyncs.add(NormalUserWebApi.getAsync(conn))
                    }
                    // Snapshots the cursors as they are sent, so updateListItems gets the offsets
                    // of this request.
                    val offset = offset
                    val abnOffset = abnOffset
                    // Without this API the abnormal list is replaced below by an empty result with
                    // total 0, which counts as fully loaded.
                    val abnAsync = if (conn.containApi("SYNO.SecurityAdvisor.LoginActivity.User")) {
                        SecurityAdvisorLoginActivityUserWebApi.getAsync(conn, abnOffset, abnLimit)
                    } else null
                    val async = SyslogClientPersonalActivityWebApi.historyGetAsync(conn, offset, limit)

                    for (a in asyncs) {
                        a?.await()?.also {
                            conn.validate(it)
                            it.data?.let {
                                val passwordChangedTime = authModel?.passwordChangedTime ?: 0L
                                // passwordLastChange is taken as days and turned into seconds, so
                                // 3 days gives 259200; the later of this and the model's value
                                // wins.
                                val pcTime = it.passwordLastChange * 24 * 60 * 60L
                                this@LoginLogViewModel.passwordChangedTime = if (pcTime > passwordChangedTime) pcTime else passwordChangedTime
                            }
                        }
                    }

                    val lvo = abnAsync?.await()?.also { conn.validate(it) }?.data

                    val vo = async.await().also { conn.validate(it) }.data

                    if (isSupportChangePassword == null) isSupportChangePassword = AuthKeyWebApi.isSupportChangePassword(conn)

                    withContext(Dispatchers.Main) {
                        // Only the first page replaces the list; later pages append.
                        if (abnOffset == 0 && offset == 0) listItems.clear()
                        updateListItems(lvo ?: SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo(emptyList(), 0), vo, abnOffset, offset)
                    }
                } catch (e: Exception) {
                    // Rethrown so a cancellation from onRefresh ends the coroutine instead of
                    // being posted as an error.
                    if (e is CancellationException) throw e
                    e.printStackTrace()
                    exception.postValue(e)
                } finally {
                    // Runs after success or failure so the refresh indicator stops and the screen
                    // is marked loaded.
                    withContext(Dispatchers.Main) {
                        isRefreshing.value = false
                        isLoaded.value = true
                    }
                }
            }
        }
    }

    // Merges both logs newest first into a page of 25 entries; leftovers are kept for the next page.
    internal fun updateListItems(loginActivityUserVo: SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo, personalActivityVo: SyslogClientPersonalActivityWebApi.PersonalActivityVo, abnOffset: Int, offset: Int) {
        // True when this page reaches the end of the server list. Example: total 120, abnOffset 50,
        // abnLimit 50 gives 120 - 100 = 20 > 0, so more pages remain.
        val abnDoNotRequest = loginActivityUserVo.total - (abnOffset + abnLimit) <= 0
        // The same end-of-list test for the personal log.
        val doNotRequest = personalActivityVo.total - (offset + limit) <= 0

        // Buffered leftovers come first, then the fresh items; both temporary lists are drained by
        // the loop below.
        val abnTempTBDItems = abnTBDItems.toMutableList().apply { addAll(loginActivityUserVo.items) }
        val tempTBDItems = TBDItems.toMutableList().apply { addAll(personalActivityVo.items) }
        abnTBDItems.clear()
        TBDItems.clear()
        var pageLimitCount = 0
        val pageLimit = PAGE_SIZE
        val isPageSizeReached: () -> Boolean = { pageLimitCount == pageLimit }
        val consumeItem: (MutableList<SyslogClientPersonalActivityWebApi.PersonalActivityVo.Item>) -> Unit = {
            listItems.add(LoginLogItem(it.first(), passwordChangedTime))
            it.removeAt(0)
            pageLimitCount++
        }
        val keepItem: (MutableList<SyslogClientPersonalActivityWebApi.PersonalActivityVo.Item>) -> Unit = {
            TBDItems += it.first()
            it.removeAt(0)
        }
        val consumeAbnItem: (MutableList<SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo.Item>) -> Unit = {
            listItems.add(LoginLogItem(it.first(), passwordChangedTime))
            it.removeAt(0)
            pageLimitCount++
        }
        val keepAbnItem: (MutableList<SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo.Item>) -> Unit = {
            abnTBDItems += it.first()
            it.removeAt(0)
        }
        // Ties go to the abnormal entry, and a missing personal timestamp counts as 0, so that
        // entry sorts as oldest.
        val isAbnLater: (MutableList<SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo.Item>, MutableList<SyslogClientPersonalActivityWebApi.PersonalActivityVo.Item>) -> Boolean = { abnList, pList ->
            abnList.first().time >= (pList.first().timestamp ?: 0)
        }
        while (tempTBDItems.isNotEmpty() || abnTempTBDItems.isNotEmpty()) {
            when {
                // When only personal entries remain, they are held back while the abnormal log
                // still has unfetched pages, because those pages could hold newer entries.
                abnTempTBDItems.isEmpty() -> when {
                    isPageSizeReached() || !abnDoNotRequest -> keepItem(tempTBDItems)
                    else -> consumeItem(tempTBDItems)
                }

                // The mirror case: abnormal entries wait while the personal log has more pages.
                tempTBDItems.isEmpty() -> when {
                    isPageSizeReached() || !doNotRequest -> keepAbnItem(abnTempTBDItems)
                    else -> consumeAbnItem(abnTempTBDItems)
                }

                // Once the page is full, one head from each list moves to the buffers on each pass
                // until one list empties, and the branches above then move the rest.
                isPageSizeReached() -> {
                    keepItem(tempTBDItems)
                    keepAbnItem(abnTempTBDItems)
                }

                isAbnLater(abnTempTBDItems, tempTBDItems) -> consumeAbnItem(abnTempTBDItems)
                else -> consumeItem(tempTBDItems)
            }
        }
        this@LoginLogViewModel.offset += limit
        // Requests only enough to refill the buffer to 50, so 18 leftovers gives 32; an empty
        // response sets 0, and later loads then fetch no more.
        this@LoginLogViewModel.limit = if (personalActivityVo.items.isNotEmpty()) 50 - TBDItems.size else 0
        this@LoginLogViewModel.abnOffset += abnLimit
        // The same refill rule for the abnormal log.
        this@LoginLogViewModel.abnLimit = if (loginActivityUserVo.items.isNotEmpty()) 50 - abnTBDItems.size else 0

        isListItemUpdated.value = true
    }
}
