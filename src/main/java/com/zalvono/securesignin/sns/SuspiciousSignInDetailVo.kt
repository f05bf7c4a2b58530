/*
 * Carries one suspicious sign-in's details: account, a seconds timestamp, source IP, browser, OS,
 * country, hostname, an authenticator id and three optional flags. Gson fills it from JSON, with
 * SerializedName mapping the snake_case keys. It also travels between Android components as a
 * Parcelable, where writeToParcel and CREATOR.createFromParcel must use the same field order and
 * the same encoding. getTimeString renders the stored timestamp for display.
 */
package com.zalvono.securesignin.sns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.DateFormat
import java.util.Calendar

// decrypted sus-sign in notification webapi to vo
data class SuspiciousSignInDetailVo constructor(
        val account: String = "",
        private val time: Long = 0L,
        @SerializedName("src_ip")
        val ip: String = "",
        val browser: String = "",
        val os: String = "",
        val country: String = "",
        val hostname: String = "",
        var authenticatorId:String? = null,
        @SerializedName("is_logined")
        var isLogined:Boolean? = null,
        @SerializedName("password_unavailable")
        val isPasswordUnavailable:Boolean? = null,
        @SerializedName("is_sa")
        val isSA:Boolean? = null
): Parcelable {

        /**
         * Treats time as seconds and multiplies by 1000 for Calendar's milliseconds, so time 90
         * becomes 90000 ms. It formats with medium date and time styles in the default locale and
         * time zone. It returns an empty string if anything throws.
         */
        fun getTimeString():String{
            try {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = time * 1000
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(calendar.time)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Field order here must match createFromParcel exactly, since a Parcel has no field names.
         * authenticatorId is the only string that may be null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(account)
                parcel.writeLong(time)
                parcel.writeString(ip)
                parcel.writeString(browser)
                parcel.writeString(os)
                parcel.writeString(country)
                parcel.writeString(hostname)
                parcel.writeString(authenticatorId)
                // Each nullable Boolean is written as a presence int, then a value int only if
                // present. So null writes 0, false writes 1,0 and true writes 1,1.
                if(isLogined==null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(if(isLogined==true) 1 else 0)
                }
                if(isPasswordUnavailable == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(if(isPasswordUnavailable == true) 1 else 0)
                }
                if(isSA == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(if(isSA == true) 1 else 0)
                }
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<SuspiciousSignInDetailVo> {
                /**
                 * Reads values in the order writeToParcel wrote them. The !! on the first seven
                 * strings holds because those fields are non-null and were written as such. Each
                 * Boolean reads its presence int first and reads a second int only when that flag
                 * is non-zero.
                 */
                override fun createFromParcel(parcel: Parcel): SuspiciousSignInDetailVo {
                        // nullable booleans are stored as a presence flag followed by the value
                        return SuspiciousSignInDetailVo(
                                parcel.readString()!!,
                                parcel.readLong(),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString(),
                                if(parcel.readInt()==0){
                                        null
                                }else{
                                        parcel.readInt() != 0
                                },
                                if(parcel.readInt()==0){
                                        null
                                }else{
                                        parcel.readInt() != 0
                                },
                                if(parcel.readInt() == 0){
                                        null
                                }else{
                                        parcel.readInt() != 0
                                })
                }

                /**
                 * Returns an array of nulls, as the Parcelable.Creator contract expects.
                 */
                override fun newArray(size: Int): Array<SuspiciousSignInDetailVo?> {
                        return arrayOfNulls(size)
                }
        }

}
