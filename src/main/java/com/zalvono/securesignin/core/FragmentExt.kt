/*
 * Fragment versions of the two single-button alert dialogs. Each one forwards to the matching
 * ActivityExt overload. with(ActivityExt) brings those extension functions into scope.
 * requireActivity() throws IllegalStateException when the fragment is not attached, so call these
 * only while the fragment is attached.
 */
package com.zalvono.securesignin.core

import android.content.DialogInterface

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

object FragmentExt {

    fun Fragment.showAlertDialog(message: String, title: String? = null, listener: DialogInterface.OnClickListener? = null) = with(ActivityExt) {
        requireActivity().showAlertDialog(message, title, listener)
    }

    fun Fragment.showAlertDialog(@StringRes messageResId: Int, @StringRes titleResId: Int? = null, listener: DialogInterface.OnClickListener? = null) = with(ActivityExt) {
        requireActivity().showAlertDialog(messageResId, titleResId, listener)
    }
}
