/*
 * Single map-setup contract in which setupMap has no default body, so every implementer must
 * define it.
 */
package com.zalvono.securesignin.interfaces

interface MapManagerInterface {
    fun setupMap()
}
