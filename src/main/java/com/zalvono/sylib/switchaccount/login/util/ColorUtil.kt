/*
 * Maps an account name to one of sixteen avatar color resources by summing the string's bytes and
 * taking the remainder by the palette size, so the same name always gets the same color. A null
 * name or negative remainder gives the first color; getAccountAvatarColorInt resolves the chosen
 * resource through the context.
 */
package com.zalvono.sylib.switchaccount.login.util

import android.content.Context
import com.zalvono.sylib.switchaccount.R
import java.io.UnsupportedEncodingException

object ColorUtil {
    private val numbers = intArrayOf(
            R.color.avatarColor1, R.color.avatarColor2,
            R.color.avatarColor3, R.color.avatarColor4,
            R.color.avatarColor5, R.color.avatarColor6,
            R.color.avatarColor7, R.color.avatarColor8,
            R.color.avatarColor9, R.color.avatarColor10,
            R.color.avatarColor11, R.color.avatarColor12,
            R.color.avatarColor13, R.color.avatarColor14,
            R.color.avatarColor15, R.color.avatarColor16
    )

    @JvmStatic
    fun getAccountAvatarColorRes(account: String?): Int {
        return if (account == null) {
            numbers[0]
        } else {
            // Example: "ab" sums to 97 + 98 = 195, and 195 % 16 = 3, which selects avatarColor4.
            val sum = getStringHexSum(account)
            // Byte sum may be negative, which falls back to the first color
            val index = sum % numbers.size
            if (index >= 0) numbers[index] else numbers[0]
        }
    }

    @JvmStatic
    fun getAccountAvatarColorInt(account: String?, context: Context): Int {
        // Resolves the chosen resource to a color int through the given context's resources.
        return context.resources.getColor(getAccountAvatarColorRes(account))
    }

    private fun getStringHexSum(oriStr: String): Int {
        return try {
            // Bytes are signed, so any byte at or above 0x80 (every non-ASCII character in UTF-8)
            // adds a negative value to the sum.
            oriStr.toByteArray().sum()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            0
        }
    }
}
