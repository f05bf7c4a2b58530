package com.zalvono.sylibx.cmdbus.exceptions

/**
 * Thrown when a command is sent under a name no filter was registered for.
 */
class CmdBusNameNotRegisterException(name: String) :
    IllegalStateException("CmdBus name $name is not registered, call registerFilter first")
