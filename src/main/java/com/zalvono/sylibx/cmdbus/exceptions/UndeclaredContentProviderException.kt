package com.zalvono.sylibx.cmdbus.exceptions

/**
 * Thrown when this app does not declare the CmdBus provider for a name in its manifest.
 */
class UndeclaredContentProviderException(name: String) :
    IllegalStateException("No exported CmdBus provider declared for $name")
