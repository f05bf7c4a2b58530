package com.zalvono.securesignin.ui.settings

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.zalvono.securesignin.ui.SingleLiveEvent

/**
 * Holds one-shot settings events; each starts with a null value rather than true or false.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    // Launch the PassCode preference activity
    val isReadyToLaunchPassCodePreferenceActivity = SingleLiveEvent<Boolean>(null)

    // Show Screen Lock activity.
    val isScreenLockRequired = SingleLiveEvent<Boolean>(null)
}
