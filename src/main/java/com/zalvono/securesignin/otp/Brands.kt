/*
 * Maps each known sign-in service to a display glyph and a background color resource, keyed by its
 * issuer name. Each constant carries its issuer string, a glyph character and an optional color
 * that falls back to R.color.primaryColor. valueOfIssuer turns an issuer string back into a
 * constant.
 */
package com.zalvono.securesignin.otp

import com.zalvono.securesignin.R

enum class Brands(val issuer: String, val char: String, val color: Int = R.color.primaryColor) {
    DEFAULT("default", "", R.color.unknownServiceBgColor),
    FACEBOOK("Facebook", "\uf39e", R.color.otpBgColorFacebook),
    GOOGLE("Google", "\uf1a0", R.color.otpBgColorGoogle),
    // Instagram
    INSTGRAM("Instagram", "\uf16d",  R.color.otpBgColorInstagram),
    TWITTER("Twitter", "\uf099", R.color.otpBgColorTwitter),
    REDDIT("Reddit", "\uf281", R.color.otpBgColorReddit),
    AMAZON("Amazon", "\uf270", R.color.otpBgColorAmazon),
    MICROSOFT("Microsoft", "\uf3ca", R.color.otpBgColorWindows),
    DROPBOX("Dropbox", "\uf16b", R.color.otpBgColorDropbox),
    SLACK("Slack", "\uf3ef", R.color.otpBgColorSlack),
    /**
     * No color is given, so this entry uses the constructor default R.color.primaryColor.
     */
    STEAM("Steam", "\uf3f6"),
    TWITCH("Twitch", "\uf1e8", R.color.otpBgColorTwitch),
    LINKEDIN("LinkedIn", "\uf0e1", R.color.otpBgColorLinkedin),
    /**
     * Lookups compare issuers exactly, so only "gitlab.com" finds this entry, not "GitLab".
     */
    GITLAB("gitlab.com", "\uf296", R.color.otpBgColorGitlab),
    GITHUB("GitHub", "\uf113", R.color.otpBgColorGitHub);

    companion object {
        fun valueOfIssuer(issuer: String): Brands {
            // The match is exact and case-sensitive, and the first hit in declaration order wins;
            // an unknown issuer throws rather than falling back to DEFAULT.
            return values().firstOrNull { it.issuer == issuer }
            ?: throw IllegalArgumentException("No enum const ${Brands::class.java}@description.$issuer")
        }
    }
}
