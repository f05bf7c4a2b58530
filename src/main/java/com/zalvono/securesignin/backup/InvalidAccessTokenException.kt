/*
 * IOException for a rejected auth token; the optional detail follows the fixed prefix.
 */
package com.zalvono.securesignin.backup

import java.io.IOException

class InvalidAccessTokenException(msg: String = "") : IOException("Auth token invalid. $msg")
