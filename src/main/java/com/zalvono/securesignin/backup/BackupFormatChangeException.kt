/*
 * BackupJobService records this as REMOTE_FORMAT_CHANGED and does not retry.
 */
package com.zalvono.securesignin.backup

class BackupFormatChangeException: BackupException("Backup format change")
