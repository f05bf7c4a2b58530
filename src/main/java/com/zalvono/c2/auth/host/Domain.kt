package com.zalvono.c2.auth.host

/**
 * `Domain` represents the domain of the C2 hostname.
 * @property[url] The domain of the host as a string.
 */
enum class Domain(val url: String) {
    /** The domain of test hosts. */
    TEST("test.backend.example"),
    /** The domain of staging hosts. */
    STAGING("staging.backend.example"),
    /** The domain of production hosts. */
    PRODUCTION("prod.backend.example");
}
