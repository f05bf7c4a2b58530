package com.zalvono.securesignin.auth

/**
 * A service type.
 */
enum class AuthService {
    /**
     * DSM service
     */
    DSM,

    /**
     * Synology Account
     */
    SA,

    /**
     * C2 service
     */
    C2,

    ;

    companion object {
        /**
         * Get an [AuthService] instance from the given service type string, ignoring case.
         *
         * @param type a service type string. Returns null if it is empty or matches no type.
         */
        fun from(type: String?): AuthService? {
            if (type.isNullOrEmpty()) return null

            // Matches the constant name in any case, so "dsm" or "Sa" resolve; any other string
            // yields null.
            return values().find { it.toString().equals(type, true) }
        }
    }
}
