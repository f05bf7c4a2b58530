/*
 * Wraps one AuthModel for the sign-in list, turning its fields into display values: name, initial,
 * colour seed, error text, style flags and an avatar Uri. Two mutable caches, initialText and
 * avatarUriCache, live on the item rather than the model. setAvatar keeps the model's avatar file
 * name and the Uri cache in step. getAvatar fills the Uri cache lazily from the model's file.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthService
import java.util.Locale

data class AuthItem(
    val authModel: AuthModel
) {
    companion object {
        fun getColorId(authModelId: String): Int {
            // Adds up the character codes, so "ab" gives 97 + 98 = 195; an empty id gives 0.
            return authModelId.sumBy { it.toInt() }
        }

        fun getName(authModel: AuthModel): String {
            // An empty custom name falls back to the hostname.
            return authModel.customName.ifEmpty { authModel.hostname }
        }
    }

    val hasAvatar get() = authModel.avatarFileName.isNullOrEmpty().not()
    val isAddressVisible get() = authModel.service == AuthService.DSM

    var initialText: String? = null // to cache it for avoiding multiple calculate
    /**
     * Takes the account's first character, upper-cased in the US locale. An empty account yields
     * "", and that result is cached like any other.
     */
    val initial: String get() {
        return initialText ?: (if (authModel.account.isEmpty()) "" else authModel.account.substring(0, 1)
            .uppercase(Locale.US))
            .also {
                initialText = it
            }
    }

    /**
     * returns an item id for recycler view
     * RecyclerView can't save id for object type, must save a long type
     */
    val itemId: Long get() = authModel.hashCode().toLong()
    val colorId: Int get() = getColorId(authModel.id.orEmpty())
    fun getError(context: Context): String {
        return when (authModel.status) {
            AuthModel.Status.SA_PHONE_VALIDATION_REQUIRED -> {
                // The message text holds a %DOMAIN_NAME% placeholder, which is replaced with the
                // model's address.
                context.getString(AuthModel.Status.SA_PHONE_VALIDATION_REQUIRED.resId)
                    .replace("%DOMAIN_NAME%", authModel.address)
            }
            else -> context.getString(authModel.status?.resId ?: R.string.error_unknown)
        }
    }

    /**
     * A status whose isError() is false gives false; an error status or a null status gives true.
     */
    fun hasError() = authModel.status?.isError() != false // return true if status is null
    val isOffline get() = authModel.status == AuthModel.Status.UNREACHABLE
    val isGrayStyle get() = authModel.status == AuthModel.Status.UNREACHABLE
            || authModel.status == AuthModel.Status.JUST_RESTORED
    val name get() = getName(authModel)

    /**
     * The warning shows only when the email state is known and not verified, the user has not
     * clicked the email, and the status is NORMAL.
     */
    fun needShowWarning() =
            authModel.emailVerifyState != null &&
                    authModel.emailVerifyState!= AuthModel.EmailVerifyState.VERIFIED &&
                    !authModel.isUserClickedEmail &&
                    authModel.status == AuthModel.Status.NORMAL

    var avatarUriCache: Uri? = null
    fun setAvatar(context: Context, uri: Uri?) {
        // A null uri clears the avatar; both branches end by updating the avatar modified time.
        if (uri == null) {
            // Deleted while the file name still leads to it.
            getAvatarFile(context)?.delete()
            avatarUriCache = null
            authModel.avatarFileName = null
            authModel.updateAvatarModifiedTime()
            return
        }

        // toFile requires a file-scheme Uri. The copy overwrites any existing target, and the
        // cache then points at the copy, not the source.
        val src = uri.toFile()
        val target = authModel.createAvatarFile()
        src.copyTo(target, true)
        authModel.avatarFileName = target.name

        avatarUriCache = Uri.fromFile(target)
        authModel.updateAvatarModifiedTime()
    }

    fun getAvatar(context: Context): Uri? {
        // If the model has no avatar file, the cache stays null, so the lookup repeats on the next
        // call.
        return avatarUriCache ?: (
                getAvatarFile(context)?.let { Uri.fromFile(it) }
                ).also { avatarUriCache = it }
    }
    private fun getAvatarFile(context: Context) = authModel.getAvatarFile(context)
}
