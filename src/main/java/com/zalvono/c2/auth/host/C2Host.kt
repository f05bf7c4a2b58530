package com.zalvono.c2.auth.host

/**
 * `C2Host` is a model class representing the hostname of backend service.
 *
 * For general usage, please use a list of known `C2Host` instances, e.g., [knownHosts].
 * @property[zone] The [Zone] of the host.
 * @property[domain] The [Domain] of the host.
 * @constructor Creates a `C2Host` from a zone and a domain.
 */
data class C2Host(val zone: Zone, val domain: Domain) {
    /** The [hostname][java.net.URL.host] of the host, made of the zone id and the domain. */
    val hostname: String = "${zone.id}.${domain.url}"

    companion object {
        /**
         * A list of predefined known hosts.
         */
        val knownHosts = listOf(
            // test hosts
            C2Host(Zone.EU, Domain.TEST),
            C2Host(Zone.US, Domain.TEST),
            // staging hosts
            C2Host(Zone.EU, Domain.STAGING),
            C2Host(Zone.US, Domain.STAGING),
            C2Host(Zone.TW, Domain.STAGING),
            // production hosts
            C2Host(Zone.EU, Domain.PRODUCTION),
            C2Host(Zone.US, Domain.PRODUCTION),
            C2Host(Zone.TW, Domain.PRODUCTION),
        )

        /**
         * Built on first lookup from knownHosts, so the list must be complete before any hostname
         * is resolved.
         */
        private val knownHostnames by lazy {
            // Keys look like "eu.prod.backend.example" for Zone.EU with Domain.PRODUCTION. If two
            // hosts shared a hostname, the later entry would win.
            knownHosts.associateBy { it.hostname }
        }

        /**
         * Returns the `C2Host` by the given hostname.
         * @suppress
         * @param[hostname] The hostname of the C2Host. Expects a known hostname.
         *
         * @throws[IllegalArgumentException] If the hostname is not known.
         *
         * @return The `C2Host` of the hostname.
         */
        fun fromKnownHostname(hostname: String) = knownHostnames[hostname]
            ?: throw IllegalArgumentException("unknown hostname: $hostname")
    }
}
