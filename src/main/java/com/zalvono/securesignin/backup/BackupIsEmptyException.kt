/*
 * Signals an empty backup, reusing the same not-found title and description strings as a missing
 * backup.
 */
package com.zalvono.securesignin.backup

import com.zalvono.securesignin.R

class BackupIsEmptyException : BackupException("Backup is empty", R.string.backup_restore_not_found_title, R.string.backup_restore_not_found_desc)
