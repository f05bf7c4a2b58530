package com.zalvono.securesignin.ui

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zalvono.securesignin.screenlock.ScreenLockUtil
import com.zalvono.securesignin.screenlock.UnlockReceiver
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import com.zalvono.sylibx.passcode.utils.PassCodeSettings

object BiometricAuthUtil {
    /**
     * When an app passcode is enabled, screen lock is not required, or the device has no screen
     * lock feature, this calls processSuccess at once and returns null. Otherwise it shows the
     * prompt and returns it.
     */
    fun doBiometricPrompt(
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        processSuccess: () -> Unit,
        processFailed: (() -> Unit)? = null,
        processError: ((errorCode: Int, errString: CharSequence) -> Unit)? = null
    ): BiometricPrompt? {
        if (PassCodeSettings.getPassCodeEnable()) {
            processSuccess.invoke()
            return null
        }
        if (!SettingsPrefModel.screenLockRequired) {
            processSuccess.invoke()
            return null
        }
        if (!ScreenLockUtil.hasScreenLockFeature(activity)) {
            processSuccess.invoke()
            return null
        }

        val biometricPrompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    processError?.invoke(errorCode, errString)
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // Records the unlock time before processSuccess runs.
                    UnlockReceiver.updateLastUnlockTime(activity)
                    processSuccess.invoke()
                }

                // A rejected attempt leaves the prompt open. Cancellation and lockout arrive as
                // errors through processError instead.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    processFailed?.invoke()
                }
            })
        biometricPrompt.authenticate(promptInfo)
        return biometricPrompt
    }

    fun createPromptInfo(title: String? = null, subtitle: String? = null): BiometricPrompt.PromptInfo {
        // Allows weak biometrics or the device credential, so no negative button is set. Skipping
        // confirmation ends a passive biometric match right away.
        val builder = BiometricPrompt.PromptInfo.Builder()
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
                        or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .setConfirmationRequired(false)
        if (title != null) builder.setTitle(title)
        if (subtitle != null) builder.setSubtitle(subtitle)
        return builder.build()
    }
}
