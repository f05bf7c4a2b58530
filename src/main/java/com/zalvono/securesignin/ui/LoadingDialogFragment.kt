/*
 * Shows a non-cancelable dialog holding a progress layout with an optional message. The message
 * can be set before or after the dialog exists. It is always stored in a field, and once
 * onCreateDialog has inflated the view it is also written straight into that view's text. Cancel
 * events are passed on to a listener set from outside.
 */
package com.zalvono.securesignin.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvono.securesignin.R

class LoadingDialogFragment : DialogFragment() {
    private var alertDialog: AlertDialog? = null
    private var viewInflated: View? = null
    private var message: String? = null

    /**
     * Safe to call at any time. Before onCreateDialog the view is still null, so only the field is
     * kept, and it is applied when the dialog is created.
     */
    fun setMessage(message: String?) {
        this.message = message
        viewInflated?.findViewById<TextView>(R.id.msg)?.apply {
            this.text = message
        }
    }

    private var onCancelListener : DialogInterface.OnCancelListener? = null

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        onCancelListener = listener
    }

    init {
        // Set in init so the flag is already in place before any dialog is built.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewInflated = LayoutInflater.from(context).inflate(R.layout.view_loading_progress, view as ViewGroup?, false)
        val msgStr = message
        if (msgStr != null) {
            viewInflated?.findViewById<TextView>(R.id.msg)?.apply {
                this.text = msgStr
            }
        }

        val loadingDialog = AlertDialog.Builder(requireContext())
            .setView(viewInflated)
            .create()
        alertDialog = loadingDialog
        return loadingDialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }
}
