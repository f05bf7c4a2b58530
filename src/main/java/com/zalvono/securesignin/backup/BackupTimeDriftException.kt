/*
 * Backup failure for clock drift, with the fixed message "Time drift".
 */
package com.zalvono.securesignin.backup

class BackupTimeDriftException: BackupException("Time drift")
