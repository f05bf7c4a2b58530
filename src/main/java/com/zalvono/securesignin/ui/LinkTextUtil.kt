package com.zalvono.securesignin.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

/**
 * Builds texts whose strings mark a part with "{0}" (and "{1}" as its end).
 */
object LinkTextUtil {
    private const val MARK_START = "{0}"
    private const val MARK_END = "{1}"

    /**
     * Puts [boldText] in place of "{0}" in [template] and shows it in bold.
     * A template without the marker is shown as it is.
     */
    fun buildBoldTextSpan(textView: TextView, template: String, boldText: String) {
        val start = template.indexOf(MARK_START)
        if (start < 0) {
            textView.text = template
            return
        }
        val span = SpannableString(template.replaceFirst(MARK_START, boldText))
        span.setSpan(StyleSpan(Typeface.BOLD), start, start + boldText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
    }

    /**
     * Shows [text] without its markers and makes the part between "{0}" and "{1}" a link that runs
     * [onClick]. A text without both markers is shown as it is, with no link.
     */
    fun buildLinkBySpannableString(textView: TextView, text: String, onClick: () -> Unit) {
        val start = text.indexOf(MARK_START)
        val end = text.indexOf(MARK_END, start + MARK_START.length) - MARK_START.length
        if (start < 0 || end < start) {
            textView.text = text.replace(MARK_START, "").replace(MARK_END, "")
            return
        }
        val span = SpannableString(text.replaceFirst(MARK_START, "").replaceFirst(MARK_END, ""))
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
