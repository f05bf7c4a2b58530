package com.zalvono.sylibx.udcutil.core

import androidx.annotation.StringRes
import com.zalvono.sylibx.gdprhelper.R
import java.util.Locale

/**
 * User data collection: which program serves the device's region, mainland China or elsewhere,
 * and the text that describes it.
 */
object UdcUtil {
    enum class Type(@StringRes val nameResourceId: Int) {
        CHINA(R.string.lib_gdpr_udc_option_cn_desc),
        GLOBAL(R.string.lib_gdpr_udc_option_desc)
    }

    @JvmStatic
    fun getType(): Type =
        if (Locale.getDefault().country == Locale.CHINA.country) Type.CHINA else Type.GLOBAL
}
