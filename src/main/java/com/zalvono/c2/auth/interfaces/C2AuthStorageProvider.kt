package com.zalvono.c2.auth.interfaces

import com.zalvono.c2.auth.models.InvalidDateStringInfo

interface C2AuthStorageProvider {

    val token: String?

    /**
     * Writable, unlike token.
     */
    var invalidDateStringInfo: InvalidDateStringInfo?
}
