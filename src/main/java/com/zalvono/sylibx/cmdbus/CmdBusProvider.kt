package com.zalvono.sylibx.cmdbus

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.internal.util.Logger

/**
 * The receiving end of CmdBus: another app's [CmdBus.call] reaches [call] here, with the action as
 * the method. The caller's package must pass every filter of [getPackageFilters] before
 * [onHandleCall] sees the command; a refused caller gets a SecurityException.
 */
abstract class CmdBusProvider : ContentProvider() {

    abstract fun getPackageFilters(): List<PackageFilter>

    abstract fun onHandleCall(caller: String?, action: String, data: Bundle?): Bundle?

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val caller = getCaller()
        for (filter in getPackageFilters()) {
            val accept = caller != null && filter.accept(caller)
            Logger.d("Receive filter", "${filter.javaClass.simpleName}($caller) = $accept")
            if (!accept) {
                throw SecurityException("CmdBus caller $caller is not accepted")
            }
        }
        return onHandleCall(caller, method, extras)
    }

    /**
     * The package that made the call, or the first package of the calling uid when the system
     * did not record one.
     */
    private fun getCaller(): String? {
        return callingPackage
            ?: context?.packageManager?.getPackagesForUid(Binder.getCallingUid())?.firstOrNull()
    }

    // CmdBus talks through call() only.
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0
}
