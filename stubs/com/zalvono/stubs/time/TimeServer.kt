// Stand-in for the network time (SNTP) server that TrueTime asks, time.google.com (mapped to 127.0.0.1 in
// src/test/resources/hosts): UDP on 127.0.0.1 at the port the system property truetime.sntp.port names (the
// tests' argLine sets it), SNTP's 123 without it. Each client request gets an answer in mode 4 (server) with
// this machine's clock plus [offset] as its receive and transmit times, and the request's transmit time as
// its originate time.
package com.zalvono.stubs.time

import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import kotlin.concurrent.thread

class TimeServer(val port: Int = Integer.getInteger("truetime.sntp.port", 123)) : Closeable {
    /** How far this server's clock is ahead of this machine's, in milliseconds. */
    @Volatile
    var offset = 0L

    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port))

    fun start(): TimeServer {
        thread(isDaemon = true, name = "time server") {
            val packet = DatagramPacket(ByteArray(48), 48)
            while (!socket.isClosed) {
                try {
                    socket.receive(packet)
                } catch (e: Exception) {
                    break
                }
                val request = ByteBuffer.wrap(packet.data)
                if (packet.length < 48 || request.get(0).toInt() and 7 != 3) continue
                val now = ntpTime(System.currentTimeMillis() + offset)
                // LI 0, version 3, mode 4; stratum 1 with a local reference clock.
                val answer = ByteBuffer.allocate(48).put(0, 0x1C.toByte()).put(1, 1.toByte())
                    .put(12, "LOCL".toByteArray()).putLong(16, now).putLong(24, request.getLong(40)).putLong(32, now).putLong(40, now)
                socket.send(DatagramPacket(answer.array(), 48, packet.socketAddress))
            }
        }
        return this
    }

    override fun close() = socket.close()

    private fun ntpTime(millis: Long): Long = ((millis / 1000 + 2_208_988_800L) shl 32) or ((millis % 1000 shl 32) / 1000)
}
