package com.zalvono.sylibx.cmdbus.internal.util

import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The send-side filters of each CmdBus name.
 */
internal object FilterManager {
    private val filters = ConcurrentHashMap<String, MutableList<PackageFilter>>()

    fun register(name: String, filter: PackageFilter) {
        filters.getOrPut(name) { CopyOnWriteArrayList() }.add(filter)
    }

    /**
     * Null when nothing was registered under [name].
     */
    fun getFilters(name: String): List<PackageFilter>? = filters[name]
}
