/*
 * BackupJobService records this as REMOTE_FORMAT_TOO_NEW and does not retry.
 */
package com.zalvono.securesignin.backup

class BackupFormatNotSupportException: BackupException("Backup format not support")
