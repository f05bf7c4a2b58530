package com.zalvono.sylibx.cmdbus.filters

class AllRejectFilter : PackageFilter {
    override fun accept(packageName: String): Boolean = false
}
