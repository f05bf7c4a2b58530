// Stand-in for the TrueTime library's TrueTimeImpl: sync() asks an SNTP server once, the host the library
// asks by default (TrueTimeParameters' host pool: time.google.com), on SNTP's port 123 or the one the system
// property truetime.sntp.port names. The time then runs on from the last answer by the monotonic clock. A sync
// that gets no answer keeps the last one; before any, hasTheTime() is false and callers take their
// no-network-time branch.
package com.instacart.truetime.time

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.Date

class TrueTimeImpl : TrueTime {
    /** The network time when the last answer came, and System.nanoTime() then. */
    @Volatile
    private var answer: Pair<Long, Long>? = null

    override fun sync() {
        try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 2_000
                socket.connect(InetAddress.getByName(NTP_HOST), Integer.getInteger(PORT_PROPERTY, 123))
                // LI 0, version 3, mode 3 (client); the transmit time comes back as the originate time.
                val request = ByteBuffer.allocate(48).put(0, 0x1B.toByte())
                val sent = System.currentTimeMillis()
                request.putLong(40, ntpTime(sent))
                socket.send(DatagramPacket(request.array(), 48))
                val packet = DatagramPacket(ByteArray(48), 48)
                socket.receive(packet)
                val received = System.currentTimeMillis()
                val nanos = System.nanoTime()
                val reply = ByteBuffer.wrap(packet.data)
                check(reply.get(0).toInt() and 7 == 4 && reply.getLong(24) == ntpTime(sent)) { "not an answer to this request" }
                // SNTP's clock offset: ((receive - sent) + (transmit - received)) / 2
                val offset = (millis(reply.getLong(32)) - sent + millis(reply.getLong(40)) - received) / 2
                answer = Pair(received + offset, nanos)
            }
        } catch (e: Exception) {
            // No answer: the last one stays.
        }
    }

    override fun hasTheTime(): Boolean = answer != null

    override fun nowSafely(): Date = if (hasTheTime()) nowTrueOnly() else Date(System.currentTimeMillis())

    override fun nowTrueOnly(): Date {
        val (time, nanos) = answer ?: throw IllegalStateException("TrueTime has no network time")
        return Date(time + (System.nanoTime() - nanos) / 1_000_000)
    }

    private companion object {
        const val NTP_HOST = "time.google.com"
        const val PORT_PROPERTY = "truetime.sntp.port"
        /** Seconds from 1900, where NTP counts from, to 1970. */
        const val EPOCH_OFFSET = 2_208_988_800L

        fun ntpTime(millis: Long): Long = ((millis / 1000 + EPOCH_OFFSET) shl 32) or ((millis % 1000 shl 32) / 1000)

        fun millis(ntpTime: Long): Long = ((ntpTime ushr 32) - EPOCH_OFFSET) * 1000 + ((ntpTime and 0xFFFFFFFFL) * 1000 ushr 32)
    }
}
