package com.zalvono.sylibx.sycertificatemanager.exceptions

import com.zalvono.sylibx.sycertificatemanager.CertificateItem

/**
 * The server presented a certificate of a trusted authority, but issued for another host name, and
 * the user has not trusted it.
 */
class CertificateHostNotMatchException(certificateItem: CertificateItem) :
    CertificateUntrustedException(certificateItem, "certificate of ${certificateItem.address} is for another host")
