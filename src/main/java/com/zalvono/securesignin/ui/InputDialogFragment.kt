package com.zalvono.securesignin.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Dialog with one text field and OK / Cancel. OK asks the validator first; if it accepts, the
 * listener gets the text and the dialog closes, otherwise the dialog stays open.
 */
open class InputDialogFragment(
    private var title: String? = null,
    private var hint: String? = null,
    private var maxLength: Int = 0,
    private var defaultText: String? = null
) : DialogFragment() {

    constructor(t: String?, maxLength: Int, defaultInput: String?, hint: String?) :
            this(title = t, hint = hint, maxLength = maxLength, defaultText = defaultInput)

    fun interface OnTextInputListener {
        fun onTextInput(text: String)
    }

    fun interface OnTextInputValidator {
        fun onValidate(editText: EditText?): Boolean
    }

    lateinit var input: EditText
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var inputListener: OnTextInputListener? = null
    private var validator: OnTextInputValidator? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setInputType(inputType: Int) {
        this.inputType = inputType
    }

    /**
     * 0 or less means no limit.
     */
    fun setMaxTextLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    fun setInputListener(listener: OnTextInputListener?) {
        inputListener = listener
    }

    fun setValidator(validator: OnTextInputValidator?) {
        this.validator = validator
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        input = EditText(context).apply {
            inputType = this@InputDialogFragment.inputType
            hint = this@InputDialogFragment.hint
            if (maxLength > 0) filters = arrayOf(InputFilter.LengthFilter(maxLength))
            setText(defaultText)
            setSelection(text.length)
        }
        val margin = (20 * context.resources.displayMetrics.density).toInt()
        val container = FrameLayout(context).apply {
            setPadding(margin, 0, margin, 0)
            addView(input)
        }
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
        return createDialog(builder).apply {
            // Set after show, so a rejected input keeps the dialog open.
            setOnShowListener {
                getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onOkClick() }
            }
        }
    }

    open fun createDialog(builder: AlertDialog.Builder): AlertDialog = builder.create()

    private fun onOkClick() {
        if (validator?.onValidate(input) == false) return
        inputListener?.onTextInput(input.text.toString())
        dismiss()
    }
}
