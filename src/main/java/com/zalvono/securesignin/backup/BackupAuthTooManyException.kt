/*
 * Reports too many auth entries, message giving local, remote, merged counts.
 */
package com.zalvono.securesignin.backup

class BackupAuthTooManyException(local: Int, remote: Int, merged: Int): BackupException("Auth too many ($local + $remote = $merged)")
