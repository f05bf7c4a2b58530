/*
 * Maps the push registration token to the SNSPreference field of the active provider, GeTui or
 * Xiaomi. Other providers read "" and their writes are ignored.
 */
package com.zalvono.securesignin

import com.zalvono.securesignin.interfaces.PushUtilInterface
import com.zalvono.securesignin.sns.SNSPreference
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.pushutil.common.ServiceProviderType

object AppPushUtil : PushUtilInterface {
    /**
     * Returns an empty string without making any request.
     */
    override suspend fun requestRegIdAsync() = ""

    override fun getRegistrationId(pref: SNSPreference): String {
        return when (PushUtil.getServiceProviderType()) {
            ServiceProviderType.GETUI -> pref.getuiTokenId
            ServiceProviderType.XIAOMI -> pref.xiaomiToken
            else -> ""
        }
    }

    override fun setRegistrationId(pref: SNSPreference, regId: String) {
        when (PushUtil.getServiceProviderType()) {
            ServiceProviderType.GETUI -> pref.getuiTokenId = regId
            ServiceProviderType.XIAOMI -> pref.xiaomiToken = regId
            else -> {}
        }
    }

    override fun deleteRegistrationId() {
        super.deleteRegistrationId()
    }

    /**
     * A Xiaomi token left over while GeTui is the provider marks a pending migration
     * from the Xiaomi push service.
     */
    override fun isProviderMigrated(pref: SNSPreference): Boolean {
        return PushUtil.getServiceProviderType() == ServiceProviderType.GETUI &&
                pref.xiaomiToken.isNotEmpty()
    }

    /**
     * The Xiaomi token is cleared only when GeTui is active and the token is non-empty. After
     * that, isProviderMigrated returns false, so the migration is handled once.
     */
    override fun setProviderMigrated(pref: SNSPreference) {
        if (isProviderMigrated(pref)) {
            pref.xiaomiToken = ""
        }
    }
}
