package com.zalvono.securesignin.backup

import androidx.annotation.StringRes

/**
 * Extends IllegalStateException, so a plain Exception handler also catches every backup failure.
 * titleResId and descResId, when not 0, are the strings shown to the user for this failure.
 */
open class BackupException(message: String): IllegalStateException(message) {
    @StringRes
    var titleResId: Int = 0
        private set

    @StringRes
    var descResId: Int = 0
        private set

    constructor(message: String, @StringRes titleResId: Int, @StringRes descResId: Int) : this(message) {
        this.titleResId = titleResId
        this.descResId = descResId
    }
}
