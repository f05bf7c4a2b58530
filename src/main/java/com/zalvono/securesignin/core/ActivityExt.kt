/*
 * Activity helpers for Android screens. One turns on screen-capture blocking based on a stored
 * preference. Several overloads build AlertDialogs from plain strings or string resources, each
 * with its own button setup. The app-update pair shows an "update now / cancel" dialog whose
 * positive button, by default, opens a download page through goAppUpdate.
 */
package com.zalvono.securesignin.core

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.WindowManager

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

object ActivityExt {

    private const val KEY_ALLOW_SCREEN_CAPTURE = "allow_screen_capture"

    private const val URL_DOWNLOAD_FOR_CN = "https://downloads.example/app-cn"

    /**
     * Call this API in Activity.onCreate
     */
    fun Activity.checkAllowScreenCapture() {
        // The preference defaults to false when it was never stored, so FLAG_SECURE is applied
        // unless the user has turned capture on. The flag blocks screenshots and screen recording
        // of this window.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_ALLOW_SCREEN_CAPTURE, false)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the OK button is the only way
     * out. The title is set only when it is non-null.
     */
    fun Activity.showAlertDialog(message: String, title: String? = null, listener: DialogInterface.OnClickListener? = null) {
        val builder = AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok, listener)
        title?.let{ builder.setTitle(title) }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * This is the resource-id form of the string overload. It is also non-cancelable with a single
     * OK button.
     */
    fun Activity.showAlertDialog(@StringRes messageResId: Int, @StringRes titleResId: Int? = null, listener: DialogInterface.OnClickListener? = null) {
        val alert = AlertDialog.Builder(this)

        alert.setMessage(messageResId)
        alert.setCancelable(false)
        alert.setPositiveButton(R.string.str_ok, listener)

        titleResId?.let { alert.setTitle(it) }

        alert.create().show()
    }

    /**
     * buttonResId comes after the defaulted titleResId, so callers that skip the title must pass
     * buttonResId by name. Cancel has no listener and only dismisses the dialog. The dialog stays
     * cancelable.
     */
    fun Activity.showAlertDialog(@StringRes messageResId: Int, @StringRes titleResId: Int? = null, @StringRes buttonResId: Int, listener: DialogInterface.OnClickListener? = null) {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(messageResId)
        alert.setPositiveButton(buttonResId, listener)
        alert.setNegativeButton(R.string.str_cancel, null)
        titleResId?.let { alert.setTitle(it) }
        alert.create().show()
    }

    /**
     * Unlike the single-button forms, this dialog stays cancelable. Dismissing it by back or an
     * outside tap fires neither handler.
     */
    fun Activity.showAlertDialog(
            @StringRes messageResId: Int,
            @StringRes titleResId: Int? = null,
            positiveClickHandler: DialogInterface.OnClickListener? = null,
            negativeClickHandler: DialogInterface.OnClickListener? = null,
    ) {
        val alert = AlertDialog.Builder(this)
                .setMessage(messageResId)
                .setPositiveButton(R.string.str_ok, positiveClickHandler)
                .setNegativeButton(R.string.str_cancel, negativeClickHandler)
        titleResId?.let { alert.setTitle(it) }
        alert.create().show()
    }

    /**
     * The negative handler is null, so Cancel only closes the dialog. The update button calls
     * goAppUpdate with the same isChina flag.
     */
    fun Activity.showAppUpdateDialog(isChina: Boolean, isForSynologyCloudService: Boolean = false) {
        showAppUpdateDialog(
            isForSynologyCloudService,
            DialogInterface.OnClickListener { _, _ ->
                goAppUpdate(isChina)
            },
            null
        )
    }

    /**
     * The flag picks the fixed download URL. Otherwise it builds a market: URI from this app's
     * package name. startActivity throws ActivityNotFoundException when nothing handles the URI.
     */
    fun Activity.goAppUpdate(isChina: Boolean) {
        startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse(if (isChina) URL_DOWNLOAD_FOR_CN else "market://details?id=$packageName")
        ))
    }

    fun Activity.showAppUpdateDialog(
        isForSynologyCloudService: Boolean,
        positiveClickHandler: DialogInterface.OnClickListener?,
        negativeClickHandler: DialogInterface.OnClickListener?,
    ) {
        val descriptionResourceId = if (isForSynologyCloudService) {
            R.string.app_update_for_sa_desc
        } else {
            R.string.app_update_desc
        }
        // The two placeholder tokens in the chosen description are replaced with resource strings
        // before display.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_update_title))
            .setMessage(getString(descriptionResourceId)
                .replace("_APPNAME_", getString(R.string.app_name))
                .replace("_DISKSTATION_", getString(R.string.diskstation))
            )
            .setCancelable(false)
            .setPositiveButton(R.string.app_update_now, positiveClickHandler)
            .setNegativeButton(R.string.common_cancel, negativeClickHandler)
            .create().show()
    }
}
