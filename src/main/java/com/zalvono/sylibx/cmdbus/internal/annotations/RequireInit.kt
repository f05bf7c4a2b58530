package com.zalvono.sylibx.cmdbus.internal.annotations

/**
 * Marks what needs CmdBus.init to have run first.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class RequireInit
