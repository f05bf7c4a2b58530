/*
 * Provides a preference that opens support when tapped. Each of the four constructors passes its
 * arguments to Preference, then calls init. init sets the intent from SupportUrlUtil and a fixed
 * title.
 */
package com.zalvono.securesignin.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.zalvono.securesignin.R
import com.zalvono.sylib.ui3.feedback.SupportUrlUtil

class SupportPreferenceX : Preference {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * Runs after the super constructor, so this title replaces any title read from XML attributes,
     * and the intent is launched when the preference is clicked.
     */
    private fun init() {
        this.intent = SupportUrlUtil.getSupportIntent(context)
        setTitle(R.string.str_support)
    }
}
