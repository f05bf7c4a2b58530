/*
 * Sends an action and an optional Bundle to content providers in installed packages that declare a
 * given bus name, calling ContentResolver.call on each chosen provider. The result or exception
 * from each call is passed to an optional callback. init must run first to store a ContextHolder,
 * and every name used with post or call needs filters registered through registerFilter, or the
 * lookup throws. Lookup runs findCmdBusProviders, which checks the intent query, meta-data name,
 * authority prefix and registered filters. getFilteredProviders then lets the SendType choose the
 * first, a random one, all, or a predicate subset. callToPackage runs once per chosen provider, on
 * a new thread for post and on the caller's thread for call.
 */
package com.zalvono.sylibx.cmdbus

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.zalvono.sylibx.cmdbus.exceptions.CmdBusNameNotRegisterException
import com.zalvono.sylibx.cmdbus.exceptions.UndeclaredContentProviderException
import com.zalvono.sylibx.cmdbus.filters.PackageFilter
import com.zalvono.sylibx.cmdbus.interfaces.CmdBusCallback
import com.zalvono.sylibx.cmdbus.internal.annotations.RequireInit
import com.zalvono.sylibx.cmdbus.internal.util.FilterManager
import com.zalvono.sylibx.cmdbus.internal.util.Logger
import com.zalvono.sylibx.cmdbus.sendtypes.SendType
import com.zalvono.sylibx.cmdbus.util.ContextHolder
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object CmdBus {
    @JvmStatic
    var Debug: Boolean = false

    private val mLock = ReentrantLock()

    @JvmStatic
    fun init(context: Context) {
        // The unlocked check returns fast once set, and the recheck under the lock makes two
        // concurrent first calls create only one ContextHolder. Any later call, even with a
        // different context, is ignored.
        if (isInited()) {
            return
        }
        mLock.withLock {
            if (!isInited()) {
                mContext = ContextHolder(context)
            }
        }
    }

    @JvmStatic
    fun checkProvider(context: Context, name: String) {
        assertHasDeclareProvider(context, name)
    }

    @JvmStatic
    fun registerFilter(name: String, vararg filters: PackageFilter) {
        // The lookup throws CmdBusNameNotRegisterException when FilterManager returns no filter
        // list for a name, so each name must be registered here before post or call use it.
        for (filter in filters) {
            FilterManager.register(name, filter)
        }
    }

    @JvmStatic
    @RequireInit
    @JvmOverloads
    fun post(name: String,
             action: String,
             data: Bundle?,
             sendType: SendType,
             callback: CmdBusCallback? = null): Boolean {
        // Discovery and selection run on the caller's thread and can throw there, for example for
        // an unregistered name. Only the ContentResolver calls move to the new thread, so the
        // return value says whether any provider was chosen, not whether delivery worked.
        val providers: List<ProviderInfo> = getFilteredProviders(name, sendType)
        // deliver to the providers off the calling thread
        val task = object : Thread() {
            override fun run() {
                for (provider in providers) {
                    callToPackage(name, provider, action, data, callback)
                }
            }
        }
        task.start()

        Logger.d("post", "Providers not empty: ${providers.isNotEmpty()}")
        return providers.isNotEmpty()
    }

    @JvmStatic
    @RequireInit
    @JvmOverloads
    fun call(name: String,
             action: String,
             data: Bundle?,
             sendType: SendType,
             callback: CmdBusCallback? = null): Boolean {
        var sent = false
        val providers: List<ProviderInfo> = getFilteredProviders(name, sendType)
        // Each call blocks the caller until that provider returns. sent becomes true even if the
        // call threw, because callToPackage catches the exception and hands it to the callback.
        for (provider in providers) {
            callToPackage(name, provider, action, data, callback)
            sent = true
        }

        Logger.d("call", "Has sent : $sent")
        return sent
    }

    private fun newQueryIntent(): Intent {
        return Intent(PROVIDER_INTENT_FILTER_ACTION)
    }

    private fun getFilteredProviders(name: String,
                                     sendType: SendType): List<ProviderInfo> {
        val providers: List<ProviderInfo> = findCmdBusProviders(name, sendType.filterOutSelf)
        val filteredProviders: MutableList<ProviderInfo> = ArrayList()
        // An empty list gives an empty result for every SendType. One takes the first entry in the
        // PackageManager's query order, RandomOne picks one at random, and Pick keeps each
        // provider that accept approves, which may be none.
        if (providers.isNotEmpty()) {
            when (sendType) {
                is SendType.One -> {
                    filteredProviders.add(providers.first())
                }

                is SendType.RandomOne -> {
                    filteredProviders.add(providers.random())
                }

                is SendType.All -> {
                    filteredProviders.addAll(providers)
                }

                is SendType.Pick -> {
                    for (provider in providers) {
                        if (sendType.accept(provider)) {
                            filteredProviders.add(provider)
                        }
                    }
                }
            }
        }
        return filteredProviders
    }

    internal fun callToPackage(name: String,
                               providerInfo: ProviderInfo,
                               action: String,
                               param: Bundle?,
                               callback: CmdBusCallback?) {
        if (!isInited()) throw IllegalStateException("CmdBus is not initialized, are you forget to call init()?")

        var result: Bundle? = null
        var error: Throwable? = null
        // On an exception, result stays null and error carries the exception, so the callback
        // always gets exactly one of the two set, or a null result from a provider that returned
        // none.
        try {
            val providerAuthority = providerInfo.authority
            result = getContext().contentResolver.call(
                getShareUri(providerAuthority),
                action,
                null,
                param
            )
            error = null
        } catch (e: Exception) {
            error = e
        }

        if (callback != null) {
            // This reports the thread that runs the callback: false from post's worker thread, and
            // true when call is made from the main thread.
            val isCallOnMainThread = Looper.myLooper() == Looper.getMainLooper()
            callback.onResult(CmdBusCallback.Parameter(
                isCallOnMainThread,
                name,
                action,
                result,
                error
            ))
        }
    }

    private fun findCmdBusProviders(name: String,
                                    filterOutSelf: Boolean): List<ProviderInfo> {
        val providers: MutableList<ProviderInfo> = ArrayList()
        val ctx = getContext()
        val pm = ctx.packageManager
        val resolveInfos = pm.queryIntentContentProviders(
            newQueryIntent(),
            PackageManager.GET_META_DATA
        )
        // A provider qualifies only if it has providerInfo and is enabled. It must not be in this
        // package when filterOutSelf is set, and its meta-data META_DATA_TYPE_NAME string must
        // equal name. Its authority must also start with its package name plus a dot, so package
        // "a.b" accepts "a.b.cmd" but not "a.bc".
        for (resInfo in resolveInfos) {
            val providerInfo = resInfo.providerInfo ?: continue
            if (filterOutSelf && ctx.packageName == providerInfo.packageName) {
                // filter out self
                continue
            }
            if (!providerInfo.enabled) continue

            //
            // Check has declare meta-data
            //
            val meta = providerInfo.metaData ?: continue
            if (name != meta.getString(META_DATA_TYPE_NAME)) continue

            //
            // check authority same with self package name
            //
            val providerAuthority = providerInfo.authority
            val providerPackageName: String = providerInfo.packageName + "."
            if (!providerAuthority.startsWith(providerPackageName)) continue

            providers.add(providerInfo)
        }

        // The filters are looked up after the scan, so an unregistered name throws even when no
        // provider matched.
        val filters: List<PackageFilter> = FilterManager.getFilters(name) ?: throw CmdBusNameNotRegisterException(
            name
        )
        val filteredProviders: MutableList<ProviderInfo> = ArrayList()
        for (info in providers) {
            // Filters are combined with AND and stop at the first rejection. With an empty filter
            // list, accept stays true and every provider passes.
            var accept = true
            for (filter in filters) {
                accept = filter.accept(info.packageName)
                Logger.d(
                    "Send filter",
                    "${filter.javaClass.simpleName}(${info.packageName}) = $accept"
                )
                if (!accept) break
            }
            if (accept) {
                filteredProviders.add(info)
            }
        }
        return filteredProviders
    }


    const val PROVIDER_INTENT_FILTER_ACTION: String = "com.zalvono.sylibx.cmdbus.CMDBUS_PROVIDER_ACTION_FOR_QUERY"
    const val META_DATA_TYPE_NAME: String = "SynoCmdBusName"

    private fun getShareUri(providerAuthority: String): Uri {
        // The URI carries only the authority; the action travels as the method argument of
        // ContentResolver.call.
        return Uri.parse("content://$providerAuthority")
    }

    @RequireInit
    private lateinit var mContext: ContextHolder

    private fun getContext(): Context {
        if (!isInited()) throw IllegalStateException("CmdBus is not initialized, are you forget to call init()?")
        return mContext.get()
    }

    private fun isInited(): Boolean {
        return ::mContext.isInitialized
    }

    /**
     * Looks only at the first provider the query returns inside the given context's own package,
     * and uses that context rather than the stored one, so it does not need init. That provider
     * must be exported, enabled, carry meta-data, have an authority prefixed by the package name
     * and a dot, and declare this name. Otherwise UndeclaredContentProviderException is thrown.
     */
    private fun assertHasDeclareProvider(context: Context,
                                         name: String) {
        val pm = context.packageManager
        val ctx = context
        val packageName = context.packageName
        //
        // check has CmdBus name
        //
        val intent = newQueryIntent().apply {
            `package` = ctx.packageName
        }
        val foundProvider: ProviderInfo? = pm
            .queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
            .firstOrNull()
            ?.providerInfo
        val meta = foundProvider?.metaData

        var hasDeclare = false
        if (foundProvider != null
            && meta != null
            && foundProvider.exported
            && foundProvider.enabled
        ) {
            if (foundProvider.authority.startsWith("$packageName.")
                && name == meta.getString(META_DATA_TYPE_NAME)
            ) {
                hasDeclare = true
            }
        }
        if (!hasDeclare) {
            throw UndeclaredContentProviderException(name)
        }
    }

}
