/*
 * Extends the base certificate management screen and supplies an empty string as the user input
 * address.
 */
package com.zalvono.securesignin.ui.settings

import com.zalvono.sylibx.sycertificatemanager.ui.activity.AbstractCertificateManageActivity

class CertificationManagerActivity : AbstractCertificateManageActivity() {

    override fun getUserInputAddress(): String = ""
}
