package com.zalvono.securesignin.ui.otp

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.zalvono.securesignin.otp.Brands
import com.zalvono.securesignin.otp.OtpData

data class OtpItem(
    val otpData: OtpData
) {
    /**
     * While true the row shows dots instead of the code; a tap clears it.
     */
    var isOtpHide = false

    val hasAvatar get() = otpData.avatarFileName.isNullOrEmpty().not()

    /**
     * The user's name for the entry, else its issuer; empty when it has neither.
     */
    val customizedName: String get() = otpData.name.ifEmpty { otpData.issuer }

    val code: String get() = otpData.generateCode()

    /**
     * Share of the current period still left, 0 to 100.
     */
    val progress: Int
        get() {
            val periodMillis = otpData.period * 1000L
            val remaining = periodMillis - System.currentTimeMillis() % periodMillis
            return (remaining * 100 / periodMillis).toInt()
        }

    private val brands: Brands
        get() = try {
            Brands.valueOfIssuer(otpData.issuer)
        } catch (e: IllegalArgumentException) {
            Brands.DEFAULT
        }

    val brand: String get() = brands.char

    /**
     * A colour resource id.
     */
    val backgroundColor: Int get() = brands.color

    private var avatarUriCache: Uri? = null

    fun setAvatar(context: Context, uri: Uri?) {
        if (uri == null) {
            avatarUriCache = null
            getAvatarFile(context)?.delete()
            otpData.avatarFileName = null
            otpData.updateAvatarModifiedTime()
            return
        }

        val src = uri.toFile()
        val target = otpData.createAvatarFile()
        src.copyTo(target, true)
        otpData.avatarFileName = target.name

        avatarUriCache = Uri.fromFile(target)
        otpData.updateAvatarModifiedTime()
    }

    fun getAvatar(context: Context): Uri? {
        return avatarUriCache ?: (
                getAvatarFile(context)?.let { Uri.fromFile(it) }
                ).also { avatarUriCache = it }
    }

    private fun getAvatarFile(context: Context) = otpData.getAvatarFile(context)
}
