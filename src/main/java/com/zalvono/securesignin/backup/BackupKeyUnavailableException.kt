/*
 * Keeps the underlying cause in detailCause, not as the exception's own cause.
 */
package com.zalvono.securesignin.backup

class BackupKeyUnavailableException(val detailCause: Throwable?): BackupException("Backup key unavailable")
