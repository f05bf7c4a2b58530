/*
 * BackupJobService clears the checked flag, records REMOTE_DELETED, no retry.
 */
package com.zalvono.securesignin.backup

class BackupIsDeletedException: BackupException("Backup is deleted")
