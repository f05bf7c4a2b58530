/*
 * Stores the app version, OS version and device name from the last check, and tracks which
 * authenticator ids have already been sent that info. checkAndUpdate compares the stored values
 * with the current ones once per process, using the companion flag. If anything differs, it
 * empties and saves the id list and records the new values. isUpdateNeeded then stays true until
 * allUpdated runs. initUpdateList should load the saved ids before add, hasUpdated or save are
 * used, because save writes the in-memory list over the stored one.
 */
package com.zalvono.securesignin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.chibatching.kotpref.KotprefModel
import com.google.gson.reflect.TypeToken
import com.zalvono.securesignin.core.interfaces.LogInterface
import java.lang.reflect.Type

class AppInfoPreference(_context: Context) : KotprefModel(_context) {
    override val kotprefName = "app_info"

    var appVersion by stringPref()
    var osVersion by stringPref()
    var deviceName by stringPref()
    /**
     * Defaults to true, so a first run with no stored values reports that an update is needed.
     */
    private var isUpdateNeeded by booleanPref(true)

    private val updatedList by lazy { UpdatedList(_context) }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and the comparison runs at
         * most once per process.
         */
        var isDeviceUpdateChecked = false

        val currentAndroidVersion: String
            get() = Build.VERSION.RELEASE

        val currentOSVersion: String
            get() = "Android ${Build.VERSION.RELEASE}"

        /**
         * App version is consisted of versionName and versionCode, ex: 2.3.1-334
         * */
        fun getCurrentAppVersion(context: Context): String {
            return try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // toInt keeps only the low 32 bits of the long version code; the format zero-pads
                // the code to three digits, so versionName "2.3.1" with code 7 gives "2.3.1-007".
                val code = PackageInfoCompat.getLongVersionCode(info).toInt()
                String.format("%s-%03d", info.versionName, code)
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

        fun getCurrentDeviceName(context: Context): String? {
            return Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        }

        /**
         * Returns "" for null or empty input and leaves an already-uppercase first character
         * alone, so "pixel" becomes "Pixel".
         */
        private fun capitalize(s: String?): String {
            if (s == null || s.isEmpty()) {
                return ""
            }
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first) + s.substring(1)
            }
        }
    }

    /**
     * Appends the stored ids to the in-memory list.
     */
    fun initUpdateList() {
        updatedList.loadList()
    }

    fun checkAndUpdate(): Boolean {
        if (!isDeviceUpdateChecked) {
            // Clearing and saving the list before update() stores the new values means ids
            // recorded against the old info no longer count as updated.
            if (isChanged()) {
                isUpdateNeeded = true
                updatedList.clear()
                updatedList.save()
                update()
            }
            isDeviceUpdateChecked = true
        }
        // Returns the stored flag even when nothing changed this time, so an update still pending
        // from an earlier run reports true.
        return isUpdateNeeded
    }

    fun update() {
        appVersion = getCurrentAppVersion(context)
        // A null device name is stored as "", matching the comparison in isChanged, so a missing
        // name is not seen as a change on every check.
        deviceName = getCurrentDeviceName(context) ?: ""
        osVersion = currentOSVersion
    }

    private fun isChanged(): Boolean {
        return appVersion != getCurrentAppVersion(context) ||
                deviceName != (getCurrentDeviceName(context) ?: "") ||
                osVersion != currentOSVersion
    }

    fun addUpdated(authenticatorId: String) {
        updatedList.add(authenticatorId)
    }

    fun hasUpdated(authenticatorId: String): Boolean {
        return updatedList.contains(authenticatorId)
    }

    /**
     * Called once every authenticator has the current info; it resets both the flag and the saved
     * list.
     */
    fun allUpdated() {
        isUpdateNeeded = false
        updatedList.clear()
        updatedList.save()
    }

    /**
     * Saves progress without clearing, so ids already updated survive until the next run.
     */
    fun updateLater() {
        updatedList.save()
    }

    /**
     * Persisted ids of the authenticators that already received the current app info.
     * The list is cleared once all of them are updated.
     **/
    private class UpdatedList(_context: Context) : BaseRepository<List<String>>(), LogInterface {

        private val context = _context.applicationContext
        private val list = mutableListOf<String>()

        override fun getDataStore(context: Context): DataStore<Preferences> = context.updatedListDataStore
        /**
         * The anonymous TypeToken subclass keeps the List<String> element type, which erasure
         * would otherwise drop.
         */
        override fun getTypeToken(): Type = object : TypeToken<List<String>>() {}.type
        override fun getEmptyData(): List<String> = emptyList()

        fun loadList() {
            list.addAll(loadData(context))
        }

        fun add(authenticatorId: String) {
            Log.d(TAG, "App info update list add [$authenticatorId]")
            list.add(authenticatorId)
        }

        fun contains(authenticatorId: String): Boolean {
            return list.contains(authenticatorId)
        }

        fun clear() {
            list.clear()
        }

        fun save() {
            saveData(context, list)
        }
    }

}
