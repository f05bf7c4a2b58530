package com.zalvono.sylibx.cmdbus.filters

/**
 * Decides whether a package may take part in a CmdBus exchange: as a provider a command is sent
 * to, or as a caller a provider answers.
 */
interface PackageFilter {
    fun accept(packageName: String): Boolean
}
