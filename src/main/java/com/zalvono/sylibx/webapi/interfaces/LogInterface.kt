package com.zalvono.sylibx.webapi.interfaces

interface LogInterface {
    /**
     * The simple class name; anonymous classes, whose simple name is empty, give the binary name.
     */
    val Any.TAG: String
        get() = if (!javaClass.isAnonymousClass) javaClass.simpleName else javaClass.name
}
