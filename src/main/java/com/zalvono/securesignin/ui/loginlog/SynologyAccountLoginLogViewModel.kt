/*
 * Pages a signed-in account's login activity into the list state held by the base view model. A
 * connection is built once from the auth model. onRefresh cancels any running load, resets paging
 * to the first page and reloads, while loadMore asks for the next page. Each load runs on the IO
 * dispatcher and then hands the page to updateListItems on the main thread, which appends items
 * and moves the paging window.
 */
package com.zalvono.securesignin.ui.loginlog

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.zalvono.securesignin.ConnectionManagerExt
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.SynologyAccountSignInMethodWebApi
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.loginlog.SynologyAccountLoginActivityUserWebApi
import com.zalvono.sylibx.webapi.ConnectionManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl

class SynologyAccountLoginLogViewModel(
  application: Application,
  authModel: AuthModel?
) : BaseLoginLogViewModel(application, authModel) {

  val conn: ConnectionManager?

  init {
    // With a null authModel, conn stays null and loadData returns without loading anything.
    conn = authModel?.let {
      AppConnectionManager(application, it.url.toHttpUrl(), it.account, it.address)
    }
    isSupportChangePassword = true
  }

  private var loadDataJob: Job? = null
  var offset = 0
  var limit = 25

  override fun onRefresh() {
    loadDataJob?.cancel()
    isRefreshing.value = true
    offset = 0
    limit = 25
    loadData()
  }

  override fun loadMore() {
    loadData()
  }

  override fun loadData() {
    // Overlapping loads are dropped. A refresh cancels a running load before resetting offset and
    // limit.
    if (loadDataJob?.isActive == true) {
      return
    }
    conn ?: return

    isRefreshing.value = true
    loadDataJob = viewModelScope.launch {
      withContext(Dispatchers.IO) {
        try {
          with(ConnectionManagerExt) { conn.checkAndQueryAllForSecureSignInAsync() }
          // The sign-in method call is made only while passwordChangedTime is unknown, so once it
          // is set, later pages skip it.
          val verifySessionLoginInfoDeferred = if (passwordChangedTime == null) {
            SynologyAccountSignInMethodWebApi.getAsync(conn)
          } else null
          // The local copy keeps the requested page's offset for the clear check below, since
          // updateListItems advances the field.
          val offset = offset
          val loginLogDeferred = SynologyAccountLoginActivityUserWebApi.getAsync(
            conn, offset, limit)

          verifySessionLoginInfoDeferred?.await()?.let {
            conn.validate(it)
            it.data?.let { data ->
              passwordChangedTime = data.info.password.time
            }
          }
          val loginLogVo = loginLogDeferred.await()
          conn.validate(loginLogVo)
          loginLogVo.data.let {
            withContext(Dispatchers.Main) {
              // The first page replaces the list rather than appending to it.
              if (offset == 0) {
                listItems.clear()
              }

              updateListItems(it)
            }
          }
        } catch (e: Exception) {
          // Cancellation is rethrown so that a job cancelled by onRefresh ends quietly instead of
          // being posted as an error.
          if (e is CancellationException) throw e
          e.printStackTrace()
          exception.postValue(e)
        } finally {
          withContext(Dispatchers.Main) {
            isRefreshing.value = false
            isLoaded.value = true
          }
        }
      }
    }
  }

  internal fun updateListItems(loginActivityUserVo: SynologyAccountLoginActivityUserWebApi.LoginActivityUserVo) {
    val listItems = loginActivityUserVo.items.map {
      LoginLogItem(it, passwordChangedTime)
    }.toList()
    this@SynologyAccountLoginLogViewModel.listItems.addAll(listItems)
    // For example, offset 0 with limit 25 and 25 items gives offset 25 and limit 25. A following
    // empty page gives offset 50 and limit 0.
    offset += limit
    // An empty page means there is nothing more to request
    limit = if (loginActivityUserVo.items.isNotEmpty()) 25 else 0
    isListItemUpdated.value = true
  }

  class Factory(private val application: Application, private val authModel: AuthModel?)
    : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // modelClass is ignored, and this view model is always built.
      return SynologyAccountLoginLogViewModel(application, authModel) as T
    }
  }
}
