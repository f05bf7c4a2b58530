/*
 * Signals that no backup exists, with a fixed message and not-found title and description strings.
 */
package com.zalvono.securesignin.backup

import com.zalvono.securesignin.R

class BackupNotFoundException : BackupException("No backup", R.string.backup_restore_not_found_title, R.string.backup_restore_not_found_desc)
