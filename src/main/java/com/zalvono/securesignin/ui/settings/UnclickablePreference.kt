/*
 * Gives a settings preference row that has no click background effect by removing the item view's
 * background after each bind; the four constructors only pass their arguments to the matching
 * Preference constructors.
 */
package com.zalvono.securesignin.ui.settings

import android.content.Context
import android.util.AttributeSet

import androidx.core.view.ViewCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/**
 * A Preference with no click background effect.
 */
class UnclickablePreference : Preference {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Runs after the base binding so that any background set there is removed, and it repeats
        // on every bind of a holder.
        ViewCompat.setBackground(holder.itemView, null)
    }

}
