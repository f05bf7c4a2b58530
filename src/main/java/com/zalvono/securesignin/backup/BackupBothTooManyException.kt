/*
 * Reports too many of both kinds, message giving each size.
 */
package com.zalvono.securesignin.backup

class BackupBothTooManyException(authSize: Int, otpSize: Int): BackupException("Both too many ($authSize, $otpSize)")
