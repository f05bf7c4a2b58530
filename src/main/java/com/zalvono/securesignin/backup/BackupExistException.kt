/*
 * Backup failure with fixed message and titleResId, descResId left 0.
 */
package com.zalvono.securesignin.backup

class BackupExistException: BackupException("Backup exist")
