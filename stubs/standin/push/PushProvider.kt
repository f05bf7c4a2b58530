// Stand-in for the push providers' SDKs and services (GeTui, Xiaomi push, FCM), which are outside
// services: it hands each registered app a device token (renewed with renewToken) and delivers messages
// sent to that token to the app's receiver. A test, or a push-server stand-in, sends with deliver().
package standin.push

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PushProvider {

    interface Receiver {
        fun onToken(token: String)

        fun onMessage(message: String)
    }

    private val tokens = ConcurrentHashMap<String, String>()
    private val receivers = ConcurrentHashMap<String, Receiver>()

    /**
     * Registers an app with a provider and hands it its token: the same token each time for the
     * same app and provider.
     */
    fun register(packageName: String, provider: String, receiver: Receiver): String {
        val token = tokens.getOrPut("$provider/$packageName") {
            provider.lowercase() + "-" + UUID.randomUUID().toString().replace("-", "")
        }
        receivers[token] = receiver
        receiver.onToken(token)
        return token
    }

    /**
     * Hands the app a new token, as a provider does when it renews one; the old token reaches no
     * one from then on.
     */
    fun renewToken(packageName: String, provider: String): String {
        val key = "$provider/$packageName"
        val receiver = tokens[key]?.let { receivers.remove(it) } ?: error("$packageName is not registered with $provider")
        val token = provider.lowercase() + "-" + UUID.randomUUID().toString().replace("-", "")
        tokens[key] = token
        receivers[token] = receiver
        receiver.onToken(token)
        return token
    }

    fun isRegistered(packageName: String, provider: String): Boolean {
        return tokens["$provider/$packageName"]?.let { receivers.containsKey(it) } ?: false
    }

    /**
     * Delivers [message] to the app holding [token]; false when no app holds it.
     */
    fun deliver(token: String, message: String): Boolean {
        val receiver = receivers[token] ?: return false
        receiver.onMessage(message)
        return true
    }
}
