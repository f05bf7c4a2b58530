/*
 * Passcode variant that TransparentActivity redirects to; it never redirects again.
 */
package com.zalvono.securesignin.authverdict

class TransparentWithPassCodeActivity : TransparentActivity()
