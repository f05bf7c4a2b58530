package com.zalvono.sylibx.login.codeauth

import net.openid.appauth.browser.BrowserDescriptor
import net.openid.appauth.browser.VersionRange
import net.openid.appauth.browser.VersionedBrowserMatcher

class SynoBrowserMatcher(
    private val signatureMatchType: SignatureMatchType,
    private val packageName: String,
    private val signatureHash: Set<String>,
    private val usingCustomTab: Boolean,
    private val versionRange: VersionRange
): VersionedBrowserMatcher(
    packageName,
    signatureHash,
    usingCustomTab,
    versionRange
) {
    /**
     * STRICT uses AppAuth's own rule, LENIENT needs one shared signing hash, and NONE ignores
     * signatures.
     */
    enum class SignatureMatchType {
        STRICT, LENIENT, NONE
    }

    /**
     * @param packageName Package name of the browser application to check.
     * @param usingCustomTab The browser must (true) or must not (false) advertise custom tab support.
     * @param versionRange The inclusive range of versions the browser must support. Use an upper bound
     * of `null` to indicate no upper bound or a lower bound of `null` for no lower bound.
     */
    constructor(packageName: String,
                usingCustomTab: Boolean,
                versionRange: VersionRange) : this(
        SignatureMatchType.NONE, packageName, mutableSetOf(), usingCustomTab, versionRange)

    /**
     * @param packageName Package name of the browser application to check.
     * @param signatureHash A SHA-256 hash of the X.509 signing certificate of the application.
     * @param usingCustomTab The browser must (true) or must not (false) advertise custom tab support.
     * @param versionRange The inclusive range of versions the browser must support. Use an upper bound
     * of `null` to indicate no upper bound or a lower bound of `null` for no lower bound.
     */
    constructor(
        signatureMatchType: SignatureMatchType,
        packageName: String,
        signatureHash: String,
        usingCustomTab: Boolean,
        versionRange: VersionRange) : this(
        signatureMatchType, packageName,
        mutableSetOf(signatureHash), usingCustomTab, versionRange)

    override fun matches(descriptor: BrowserDescriptor): Boolean {
        return when (signatureMatchType) {
            // AppAuth's matcher requires the whole hash set to equal the descriptor's set.
            SignatureMatchType.STRICT -> super.matches(descriptor)
            SignatureMatchType.LENIENT -> {
                // One common hash is enough here. With an empty signatureHash set this branch
                // never matches.
                packageName == descriptor.packageName &&
                    usingCustomTab == descriptor.useCustomTab &&
                    versionRange.matches(descriptor.version) &&
                    signatureHash.intersect(descriptor.signatureHashes).isNotEmpty()
            }
            // Signatures are not checked at all. The package-only constructor always ends up here
            // with an empty hash set.
            SignatureMatchType.NONE -> packageName == descriptor.packageName &&
                usingCustomTab == descriptor.useCustomTab &&
                versionRange.matches(descriptor.version)
        }
    }
}
