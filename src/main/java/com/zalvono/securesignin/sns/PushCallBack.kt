/*
 * Forwards push messages unchanged to SNSMessageReceiver and checks each new registration token
 * against the one stored in SNSPreference.
 */
package com.zalvono.securesignin.sns

import android.content.Context
import com.zalvono.securesignin.AppPushUtil
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper

class PushCallBack(private val pref: SNSPreference, private val receiver: SNSMessageReceiver) :
  PushCallbackHelper.Callback() {

  override fun onReceiveMessage(message: String) {
    receiver.notifyReceivedMessage(message)
  }

  override fun onReceiveRegisterToken(context: Context, token: String) {
    val registrationId = AppPushUtil.getRegistrationId(pref)
    // A stored id that differs reports the token. An empty or equal id reports it only when
    // migrated and otherwise just stores it.
    if (registrationId.isNotEmpty() && registrationId != token) {
      receiver.onNewToken(token)
    } else {
      if (AppPushUtil.isProviderMigrated(pref)) {
        receiver.onNewToken(token)
        AppPushUtil.setProviderMigrated(pref)
      } else {
        AppPushUtil.setRegistrationId(pref, token)
      }
    }
  }
}
