/*
 * Merges login events from three web API item types into one parcelable record for the login log
 * screens. Each secondary constructor maps its source item and fills fields that source lacks with
 * empty strings or zero coordinates. Display values such as the formatted time, relative time and
 * device label are computed lazily from the fixed fields. isBetterToChangePassword combines the
 * abnormal type with the mutable password-changed flag. writeToParcel and CREATOR must handle the
 * eleven fields in the same order.
 */
package com.zalvono.securesignin.ui.loginlog

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateUtils
import com.zalvono.securesignin.App
import com.zalvono.securesignin.loginlog.SecurityAdvisorLoginActivityUserWebApi
import com.zalvono.securesignin.loginlog.SynologyAccountLoginActivityUserWebApi
import com.zalvono.securesignin.loginlog.SyslogClientPersonalActivityWebApi
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

data class LoginLogItem(
    val browser: String,
    val country: String,
    val latitude: Double,
    val longitude: Double,
    val os: String,
    val protocol: String,
    val srcIp: String,
    val severity: String,
    val time: Long,
    val type: String,
    var isPasswordChanged: Boolean
) : Parcelable {
    /**
     * Advisor items keep location, device and protocol details under abnormalLoginInfo, and this
     * is the only source that supplies coordinates and severity.
     */
    constructor(
        item: SecurityAdvisorLoginActivityUserWebApi.LoginActivityUserVo.Item,
        passwordChangedTime: Long?
    ) : this(
        browser = item.abnormalLoginInfo.browser,
        country = item.abnormalLoginInfo.country,
        latitude = item.abnormalLoginInfo.latitude,
        longitude = item.abnormalLoginInfo.longitude,
        os = item.abnormalLoginInfo.os,
        protocol = item.abnormalLoginInfo.protocol,
        srcIp = item.abnormalLoginInfo.srcIp,
        severity = item.severity,
        time = item.time,
        type = item.type,
        isPasswordChanged = item.isPasswordChanged(passwordChangedTime)
    )

    /**
     * A missing timestamp becomes 0, which timeString shows as an empty string.
     */
    constructor(
        item: SyslogClientPersonalActivityWebApi.PersonalActivityVo.Item,
        passwordChangedTime: Long?
    ) : this(
        browser = "",
        country = item.country,
        latitude = 0.0,
        longitude = 0.0,
        os = "",
        protocol = item.protocol,
        srcIp = item.ip,
        severity = "",
        time = item.timestamp ?: 0,
        type = "",
        isPasswordChanged = item.isPasswordChanged(passwordChangedTime)
    )

    /**
     * This source has no country or coordinates, so the detail view shows an empty country and
     * skips the place lookup.
     */
    constructor(
        item: SynologyAccountLoginActivityUserWebApi.LoginActivityUserVo.Item,
        passwordChangedTime: Long?
    ) : this(
        browser = item.browser,
        country = "",
        latitude = 0.0,
        longitude = 0.0,
        os = item.os,
        protocol = item.protocol,
        srcIp = item.srcIp,
        severity = "",
        time = item.time,
        type = item.type,
        isPasswordChanged = item.isPasswordChanged(passwordChangedTime)
    )

    /**
     * time is in seconds and Date expects milliseconds, so time 90 becomes 90000 ms.
     */
    val timeString: String by lazy {
        if (time == 0L) {
            ""
        } else {
            val date = Date(time * 1000)
            "${dateFormat.format(date)}"
        }
    }

    /**
     * Unlike timeString, time 0 is not special-cased here. The DAY_IN_MILLIS transition makes
     * entries older than a day show a date instead of a relative phrase.
     */
    val getRelativeTimeString: String by lazy {
        DateUtils.getRelativeDateTimeString(App.applicationContext, time * 1000, DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString()
    }

    /**
     * os "A" and browser "B" give "A | B". With only one of them there is no separator, and with
     * neither the result is "", which isDeviceEmpty tests.
     */
    val device: String by lazy {
        val devices = ArrayList<String>()
        if (!TextUtils.isEmpty(os)) {
            devices.add(os)
        }
        if (!TextUtils.isEmpty(browser)) {
            devices.add(browser)
        }
        devices.joinToString(" | ")
    }

    val isAbnormal: Boolean by lazy {
        // Only this exact type string counts, so personal-activity entries, built with type "",
        // are never abnormal.
        type == "abnormal_login"
    }

    fun isDeviceEmpty(): Boolean {
        return device == ""
    }

    fun getItemId(): Long {
        return (time.toString() + srcIp).let {
            if (it.isNotEmpty()) it.hashCode().toLong() else hashCode().toLong()
        }
    }

    fun isBetterToChangePassword(): Boolean {
        // isPasswordChanged is a var, so this result can change after construction, unlike the
        // lazily cached values.
        return isAbnormal && !isConfirmed()
    }

    fun isConfirmed(): Boolean {
        return isPasswordChanged
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel, or fields come back
        // shifted.
        parcel.writeString(browser)
        parcel.writeString(country)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(os)
        parcel.writeString(protocol)
        parcel.writeString(srcIp)
        parcel.writeString(severity)
        parcel.writeLong(time)
        parcel.writeString(type)
        // The Boolean is stored as an Int, 1 or 0, and read back as nonzero.
        parcel.writeInt(if (isPasswordChanged) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * A single default-locale date-time formatter is created on first use and shared by every
         * item.
         */
        private val dateFormat by lazy {
            DateFormat.getDateTimeInstance()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginLogItem> {
            override fun createFromParcel(parcel: Parcel): LoginLogItem {
                // Strings are read with !! because writeToParcel only writes non-null Kotlin
                // Strings.
                return LoginLogItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<LoginLogItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
