package com.zalvono.securesignin.core.interfaces

interface LogInterface {
    /**
     * Anonymous classes fall back to the binary name, e.g. "Outer$1".
     */
    val Any.TAG: String
        get() = if (!javaClass.isAnonymousClass) {
            javaClass.simpleName
        } else { // a simpleName would be empty in an anonymous class
            javaClass.name
        }
}
