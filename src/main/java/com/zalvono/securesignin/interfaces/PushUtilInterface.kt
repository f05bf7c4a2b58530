/*
 * Contract for keeping a push registration id in an SNSPreference and obtaining a new one through
 * a suspending request. Unless overridden, the migration flag reads false, and both marking
 * migration and deleting the id do nothing.
 */
package com.zalvono.securesignin.interfaces

import com.zalvono.securesignin.sns.SNSPreference

interface PushUtilInterface {
    fun getRegistrationId(pref: SNSPreference): String
    fun setRegistrationId(pref: SNSPreference, regId: String)

    fun isProviderMigrated(pref: SNSPreference): Boolean = false
    fun setProviderMigrated(pref: SNSPreference) {}
    fun deleteRegistrationId() {}

    suspend fun requestRegIdAsync(): String
}
