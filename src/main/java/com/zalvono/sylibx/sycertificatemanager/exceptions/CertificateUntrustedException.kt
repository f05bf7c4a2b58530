package com.zalvono.sylibx.sycertificatemanager.exceptions

import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * The server presented a certificate that no trusted authority issued and that the user has not
 * trusted.
 */
open class CertificateUntrustedException(val certificateItem: CertificateItem, message: String = "untrusted certificate of ${certificateItem.address}") :
    SSLPeerUnverifiedException(message)
