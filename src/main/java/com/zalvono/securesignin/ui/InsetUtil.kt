package com.zalvono.securesignin.ui

/**
 * The app's screens pad themselves by the system bars with the login library's helper.
 */
typealias InsetUtil = com.zalvono.sylibx.login.util.InsetUtil
