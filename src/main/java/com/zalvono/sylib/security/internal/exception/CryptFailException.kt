package com.zalvono.sylib.security.internal.exception

/**
 * Thrown when the key helper cannot get its key, or cannot encrypt or decrypt; [cause] holds why.
 */
class CryptFailException(message: String, cause: Throwable? = null) : Exception(message, cause)
