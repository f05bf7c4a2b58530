/*
 * The Base64 helpers use NO_WRAP, so strings are a single line, and decode that same form back.
 * The PKCS#1 builder joins fixed headers with the key's modulus and exponent bytes.
 */
package com.zalvono.c2.auth.utils

import android.util.Base64
import java.security.Key
import java.security.interfaces.RSAPublicKey
import kotlin.NotImplementedError

fun ByteArray.getBase64(): String =
    Base64.encodeToString(this, Base64.NO_WRAP)

fun Key.getBase64(): String =
    encoded.getBase64()

fun String.getBase64Decoded(): ByteArray =
    Base64.decode(this, Base64.NO_WRAP)

fun encodeRSAPublicKeyToPkcs1(rsaPublicKey: RSAPublicKey): ByteArray {
    // ASN.1 sequence
    val header1 = byteArrayOf(0x30, 0x81.toByte(), 0x89.toByte())

    // BigInteger.toByteArray adds a leading sign byte, so a 1024-bit modulus gives 129 bytes; any
    // other size throws.
    val modulus = rsaPublicKey.modulus.toByteArray()
    if (modulus.size != 129) throw NotImplementedError("Only 1024-bit key is supported")

    // Integer modulus
    val header2 = byteArrayOf(0x02, 0x81.toByte(), 0x81.toByte())

    val exponent = rsaPublicKey.publicExponent.toByteArray()

    // Integer e_Exponent, length fixed at 3 bytes
    val header3 = byteArrayOf(0x02, 0x03)

    val identifierOfSequence = header1 + header2
    return identifierOfSequence + modulus + header3 + exponent
}
