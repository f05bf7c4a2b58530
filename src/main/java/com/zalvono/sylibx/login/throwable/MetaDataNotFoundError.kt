package com.zalvono.sylibx.login.throwable

/**
 * A meta-data entry the library needs is missing from the manifest.
 */
class MetaDataNotFoundError(key: String) : Exception("Meta-data not found: $key")
