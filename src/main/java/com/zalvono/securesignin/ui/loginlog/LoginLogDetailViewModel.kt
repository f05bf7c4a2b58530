/*
 * Holds the state for one login-log detail screen: it wraps the account in an AuthItem, exposes
 * the log entry as LiveData, and sets city to the entry's country at once. When the entry has
 * coordinates, it then looks up a place name for them on the IO dispatcher. The nested Factory
 * passes in the four constructor arguments, which the default provider cannot supply.
 */
package com.zalvono.securesignin.ui.loginlog

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.ui.auth.AuthItem
import com.zalvono.sylibx.login.amfa.AmfaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginLogDetailViewModel(
        application: Application,
        val authModel: AuthModel,
        loginLogItem: LoginLogItem,
        val isSupportChangePassword: Boolean
) : AndroidViewModel(application) {

    val authItem = AuthItem(authModel)
    val loginLogItem = MutableLiveData(loginLogItem)
    /**
     * Starts as null; init posts the country at once, so observers see the country before any
     * coordinate lookup finishes.
     */
    val city = MutableLiveData<String>(null)

    init {
        city.postValue(loginLogItem.country)
        // Both values at exactly 0.0 count as having no location. The personal-activity and
        // account constructors of LoginLogItem always set 0.0, so only advisor entries can trigger
        // a lookup.
        if (loginLogItem.latitude != 0.0 || loginLogItem.longitude != 0.0) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    // If the lookup throws, city keeps the country posted earlier.
                    try {
                        val context = application.applicationContext
                        val cityDb = AmfaViewModel.getCityAsync(
                                context,
                                loginLogItem.latitude,
                                loginLogItem.longitude
                        )
                        // An empty lookup result keeps the country instead of blanking the label.
                        city.postValue(if (cityDb.isEmpty()) loginLogItem.country else cityDb)
                    } catch (e: Exception) {
                        // do nothing
                    }
                }
            }
        }
    }

    class Factory(
            private val application: Application,
            private val authModel: AuthModel,
            private val loginLogItem: LoginLogItem,
            private val isSupportChangePassword: Boolean
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is not inspected, so every request builds a LoginLogDetailViewModel and casts
         * it to T unchecked.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LoginLogDetailViewModel(
                    application,
                    authModel,
                    loginLogItem,
                    isSupportChangePassword
            ) as T
        }
    }

}
