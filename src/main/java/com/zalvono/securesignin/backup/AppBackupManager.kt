package com.zalvono.securesignin.backup

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm

/**
 * Any algorithm other than SHA1, SHA256 or SHA512 is written as "SHA1".
 */
fun HmacAlgorithm.getBackupFormat(): String {
    return when (this) {
        HmacAlgorithm.SHA1 -> "SHA1"
        HmacAlgorithm.SHA256 -> "SHA256"
        HmacAlgorithm.SHA512 -> "SHA512"
        else -> "SHA1"
    }
}

/**
 * Matching is exact and case-sensitive; any other string reads back as SHA1.
 */
fun String.toAlgorithm(): HmacAlgorithm {
    return when (this) {
        "SHA1" -> HmacAlgorithm.SHA1
        "SHA256" -> HmacAlgorithm.SHA256
        "SHA512" -> HmacAlgorithm.SHA512
        else -> HmacAlgorithm.SHA1
    }
}
