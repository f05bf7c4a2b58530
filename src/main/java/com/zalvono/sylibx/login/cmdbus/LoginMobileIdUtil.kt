/*
 * Reads and writes the mobile id through AmfaSettingRepository, the same store that
 * LoginMobileIdProvider serves to other apps.
 */
package com.zalvono.sylibx.login.cmdbus

import android.content.Context
import android.util.Log

import com.zalvono.sylibx.login.amfa.AmfaSettingRepository
import com.zalvono.sylibx.login.amfa.IdUtil
import com.zalvono.sylibx.webapi.interfaces.LogInterface

object LoginMobileIdUtil : LogInterface {
    /**
     * Overwrites any stored id with a newly generated one. This is called when no other app
     * supplied an id.
     */
    internal fun initializeMobileId(context: Context) {
        val mobileId = IdUtil.generateSwUUID()
        Log.d(TAG, "Initialize mobileId: $mobileId")
        AmfaSettingRepository(context).mobileId = mobileId
    }

    fun saveMobileId(context: Context, mobileId: String) {
        Log.d(TAG, "Save mobileId: $mobileId")
        AmfaSettingRepository(context).mobileId = mobileId
    }

    fun getMobileId(context: Context): String? {
        return AmfaSettingRepository(context).mobileId
    }
}
