/*
 * An IOException that carries any other throwable, with a helper returning that cause.
 */
package com.zalvono.c2.auth.interceptors

import java.io.IOException

internal class WrappedIOException(cause: Throwable) : IOException(cause) {
    companion object {
        fun Throwable.getUnwrapped() = (this as? WrappedIOException)?.cause ?: this
    }
}
