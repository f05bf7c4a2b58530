/*
 * Backs a screen showing one account's sign-in details. loadData queries the server through a
 * client built from the held AuthModel and publishes the results as LiveData. Feature-support
 * flags are filled once, while MFA state is rechecked on every load and, when it differs, written
 * back to the model and saved through AuthRepository. Errors reach observers as a one-shot event,
 * and isRefreshing brackets each load. The nested Factory supplies the model at construction.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.auth.AuthClient
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.ui.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthDetailViewModel(application: Application, val authModel: AuthModel) : AndroidViewModel(application) {

    private val context: Context
        get() = getApplication<Application>()

    val authItem: AuthItem = AuthItem(authModel)
    private var loadDataJob: Job? = null
    val isNetworkUnavailable: MutableLiveData<Boolean> = MutableLiveData(false)
    val isMfaEnable: MutableLiveData<Boolean> = MutableLiveData(authModel.isMfaEnable)
    /**
     * Null means not yet known; loadData fills each support flag only while it is still null, so
     * later loads keep the first answer.
     */
    val isSupportChangePassword: MutableLiveData<Boolean> = MutableLiveData(null)
    val isSupportBackupEmail: MutableLiveData<Boolean> = MutableLiveData(null)
    val isSupportLoginActivity: MutableLiveData<Boolean> = MutableLiveData(null)
    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)

    var exception: SingleLiveEvent<Exception> = SingleLiveEvent(null)
        private set

    fun loadData() {
        // A load already running is left alone, so repeated calls don't start parallel queries.
        if (loadDataJob?.isActive == true) {
            return
        } else {
            isRefreshing.value = true
            loadDataJob = viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val authClient: AuthClient = AuthClient.buildAndCheckUrl(context, authModel)
                        authClient.checkAndQueryAll()
                        // Only a supported result is posted, so an unsupported server leaves this
                        // null and it is asked again on the next load.
                        if (isSupportBackupEmail.value == null && authClient.isSupportBackupEmail()) {
                            isSupportBackupEmail.postValue(true)

                        }
                        if (isSupportChangePassword.value == null) {
                            isSupportChangePassword.postValue(authClient.isSupportChangePassword())
                        }
                        if (isSupportLoginActivity.value == null) {
                            isSupportLoginActivity.postValue(authClient.isSupportLoginActivity())
                        }
                        val isMfaEnabled = authClient.getIsMfaEnabled()
                        // Stored false and server true triggers the update; matching values skip
                        // the save.
                        if (authModel.isMfaEnable != isMfaEnabled) {
                            authModel.isMfaEnable = isMfaEnabled
                            withContext(Dispatchers.Main) {
                                isMfaEnable.value = isMfaEnabled
                                AuthRepository.updateData(authModel)
                                AuthRepository.saveData(context)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        exception.postValue(e)
                    } finally {
                        // Runs on success and failure alike, so the refresh indicator stops either
                        // way.
                        withContext(Dispatchers.Main) { isRefreshing.value = false }
                    }
                }
            }
        }
    }

    class Factory(private val application: Application, private val authModel: AuthModel) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored; every request gets an AuthDetailViewModel.
            @Suppress("UNCHECKED_CAST")
            return AuthDetailViewModel(application, authModel) as T
        }
    }
}
