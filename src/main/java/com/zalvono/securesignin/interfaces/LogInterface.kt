/*
 * Gives any object a TAG string: its simple class name, or the full class name for anonymous
 * classes.
 */
package com.zalvono.securesignin.interfaces

interface LogInterface {
    val Any.TAG: String
        get() {
            return if (!this.javaClass.isAnonymousClass)
                this.javaClass.simpleName
            else
                this.javaClass.name
        }
}
