package com.zalvono.sylibx.gdprhelper

/**
 * What the user has agreed to. [tosVersion] is 0 when the terms were never agreed,
 * [GDPRHelper.EARLIER_TOS_VERSION] for an agreement the app recorded before this helper and
 * [GDPRHelper.TOS_VERSION] for one given in the helper's dialog.
 */
class AgreementInfo(private val tosVersion: Int, val isAgreeUdc: Boolean) {

    /**
     * True when the terms were never agreed or, where [askForNewer], agreed only in an earlier
     * version than the dialog shows.
     */
    fun shouldShowDialog(askForNewer: Boolean): Boolean =
        tosVersion == 0 || (askForNewer && tosVersion < GDPRHelper.TOS_VERSION)
}
