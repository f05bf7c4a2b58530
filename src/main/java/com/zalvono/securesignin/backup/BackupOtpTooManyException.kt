/*
 * BackupJobService records OTP_TOO_MANY and keeps this message in AppConfig.
 */
package com.zalvono.securesignin.backup

class BackupOtpTooManyException(local: Int, remote: Int, merged: Int): BackupException("Otp too many ($local + $remote = $merged)")
