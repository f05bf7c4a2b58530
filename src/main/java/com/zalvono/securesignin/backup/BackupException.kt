package com.zalvono.securesignin.backup

/**
 * Extends IllegalStateException, so a plain Exception handler also catches every backup failure.
 */
open class BackupException(message: String): IllegalStateException(message)
