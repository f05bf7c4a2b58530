package com.zalvono.securesignin.ui

/**
 * Title and message shown in an AlertDialog.
 */
data class AlertDialogData(val title: String? = null, val message: String)
