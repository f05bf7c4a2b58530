/*
 * Defines the shared building blocks for alert dialogs shown as fragments: argument key constants,
 * button type codes, callback interfaces and an abstract builder. A caller configures the builder
 * with chained setters, then calls build, which a subclass implements to return an IAlertFragment.
 * The caller then gives that fragment a FragmentManager and calls show. getArgsBundle packs every
 * setting under the ARG_ keys, and each setting may be null, so the fragment can read them back
 * from its arguments. Callbacks get the request code, which lets one listener tell several dialogs
 * apart.
 */
package com.zalvono.sylibx.sycertificatemanager.util

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

interface AbstractAlertDialogHelper {
    companion object {
        const val TAG = "AlertDialogHelper"
        /**
         * Default request code for builders that are created without one.
         */
        const val REQUEST_CODE_NONE = -1
        const val ARG_IS_CANCELLABLE = "ARG_IS_CANCELLABLE"
        const val ARG_REQUEST_CODE = "ARG_REQUEST_CODE"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_MESSAGE = "ARG_MESSAGE"
        const val ARG_NEGATIVE_BUTTON_TEXT = "ARG_NEGATIVE_BUTTON_TEXT"
        const val ARG_POSITIVE_BUTTON_TEXT = "ARG_POSITIVE_BUTTON_TEXT"
        const val ARG_NEUTRAL_BUTTON_TEXT = "ARG_NEUTRAL_BUTTON_TEXT"
        /**
         * Values passed as buttonType to ClickCallbacks.onDialogButtonClicked.
         */
        const val TYPE_POSITIVE = 0
        const val TYPE_NEGATIVE = 1
        const val TYPE_NEUTRAL = 2
    }

    interface IAlertFragment {
        fun setFragmentManager(fm: FragmentManager?)
        fun show()
    }

    /**
     * Marker type, so that one setter can accept any of the click, dismiss or cancel listeners
     * below.
     */
    interface Callbacks

    interface ClickCallbacks : Callbacks {
        fun onDialogButtonClicked(requestCode: Int, buttonType: Int)
    }

    interface DismissCallbacks : Callbacks {
        fun onDialogDismiss(requestCode: Int)
    }

    interface CancelCallbacks : Callbacks {
        fun onDialogCanceled(requestCode: Int)
    }

    /**
     * Implement this to receive all three kinds of events from one object.
     */
    interface FullCallbacks : ClickCallbacks, DismissCallbacks, CancelCallbacks

    interface DialogProvider {
        fun getDialog(requestCode: Int): AlertDialog
    }

    abstract class AbstractBuilder(
            private val mContext: Context,
            private val mRequestCode: Int = REQUEST_CODE_NONE
    ) {
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called.
         */
        private var mCancellable = true
        private var mTitle: String? = null
        private var mMessage: CharSequence? = null
        private var mPositiveButton: String? = null
        private var mNegativeButton: String? = null
        private var mNeutralButton: String? = null

        /**
         * Protected so that a subclass's build can pass the callback and the fragment manager on
         * to the dialog it creates.
         */
        protected var mCallbacks: Callbacks? = null
        protected var mSupportFragmentManager: FragmentManager? = null

        /**
         * Each setter returns the builder itself, so calls can be chained.
         */
        fun setTitle(title: String?) = apply {
            mTitle = title
        }

        /**
         * The resource is resolved right away through the context, so the bundle holds the text
         * rather than the resource id.
         */
        fun setTitle(resId: Int) = apply {
            mTitle = mContext.getString(resId)
        }

        /**
         * The message is a CharSequence and is stored with putCharSequence, unlike the other
         * texts, which are plain Strings.
         */
        fun setMessage(message: CharSequence?) = apply {
            mMessage = message
        }

        fun setPositiveButton(text: String?) = apply {
            mPositiveButton = text
        }

        fun setPositiveButton(resId: Int) = apply {
            mPositiveButton = mContext.getString(resId)
        }

        fun setNegativeButton(text: String?) = apply {
            mNegativeButton = text
        }

        fun setNegativeButton(resId: Int) = apply {
            mNegativeButton = mContext.getString(resId)
        }

        fun setNeutralButton(text: String?) = apply {
            mNeutralButton = text
        }

        fun setNeutralButton(resId: Int) = apply {
            mNeutralButton = mContext.getString(resId)
        }

        fun setCancelable(cancellable: Boolean) = apply {
            mCancellable = cancellable
        }

        fun setCallBack(callBack: Callbacks?) = apply {
            mCallbacks = callBack
        }

        fun setFragmentManger(fm: FragmentManager?) = apply {
            mSupportFragmentManager = fm
        }

        /**
         * Returns a new Bundle on each call; unset fields are stored as null entries.
         */
        fun getArgsBundle(): Bundle {
            return Bundle().apply {
                putInt(ARG_REQUEST_CODE, mRequestCode)
                putBoolean(ARG_IS_CANCELLABLE, mCancellable)
                putString(ARG_TITLE, mTitle)
                putCharSequence(ARG_MESSAGE, mMessage)
                putString(ARG_POSITIVE_BUTTON_TEXT, mPositiveButton)
                putString(ARG_NEGATIVE_BUTTON_TEXT, mNegativeButton)
                putString(ARG_NEUTRAL_BUTTON_TEXT, mNeutralButton)
            }
        }

        abstract fun build(): IAlertFragment
    }
}
