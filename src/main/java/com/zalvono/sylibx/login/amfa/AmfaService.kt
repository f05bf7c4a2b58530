package com.zalvono.sylibx.login.amfa

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalvono.sylibx.login.amfa.AmfaHelper.AmfaModel
import com.zalvono.sylibx.login.amfa.SignInVerdictWebApi.SignInRequestVo
import com.zalvono.sylibx.login.codeauth.AuthResumeInterceptor
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.extension.require
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException

import java.util.Collections
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.selects.select

open class AmfaService: Service() {

    companion object {
        /**
         * broadcast action, notify AmfaService to check request immediately
         */
        const val BROADCAST_AMFA_NOTIFICATION = "amfa_notification"
        /**
         * intent extra key of the authenticator ID to query
         */
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
        /**
         * Polling interval of requesting long-time sign in request
         */
        const val REQUEST_POLLING_INTERVAL = 10_000L // milli-secs
        /**
         * shorter polling interval is for requesting immediately
         */
        const val REQUEST_POLLING_SHORT_INTERVAL = 500L // milli-secs
        const val SYNO_AUTHENTICATOR_VERDICT = "SYNO.SecureSignIn.Authenticator.Verdict"
        private var serviceClassOrNull: Class<out AmfaService>? = null
        /**
         * Accessing this before initComponent has been called throws.
         */
        internal val serviceClass: Class<out AmfaService> get() = serviceClassOrNull?:throw RuntimeException("Please invoke AmfaService.initComponent() in App.kt")
        private var service: AmfaService? = null
        private const val TAG = "AmfaService"
        private const val DEBUG_AMFA_SERVICE = false
        internal var noiseDataGetter: ((AmfaModel) -> NoiseData)? = null

        /**
         * initialize AmfaService with customized [serviceClass] (default is AmfaService::class.java)
         *
         * invoke in App.kt
         */
        fun initComponent(serviceClass: Class<out AmfaService> = AmfaService::class.java, noiseDataGetter: ((AmfaModel) -> NoiseData)?) {
            this.serviceClassOrNull = serviceClass
            this.noiseDataGetter = noiseDataGetter
        }
    }

    /**
     * Use LocalBinder to send request [queryNow] immediately, set [RequestListener] and remove [RequestListener]
     */
    class LocalBinder: Binder() {
        /**
         * set [requestListener]
         */
        fun setRequestListener(listener: RequestListener) {
            service?.setRequestListener(listener)
        }
        /**
         * remove [requestListener]
         */
        fun removeRequestListener(listener: RequestListener) {
            if(service?.requestListener == listener) service?.setRequestListener(null)
        }
        /**
         * notifying a query must be done immediately.
         * If [queryNow] is invoked more than once before the query is executed,
         * the query is done only once.
         * It means multiple [queryNow] invocation before a query is executed ignores all except the last one.
         *
         * The caller of [queryNow] needs to make sure that the query is executed indeed.
         *
         * Any [queryNow] is canceled automatically when the AmfaService shutdowns.
         * A toast notification is suggested while there is no valid request received.
         * The toast notification can be shown when [QueryListener.onQueryFinished] is called.
         *
         * @param [highPriorityAuthenticatorId] authenticator ID of the AMFA request. A non-null [highPriorityAuthenticatorId] queries only that authenticator, polling at the short interval
         *
         * @see QueryListener.onQueryFinished
         */
        fun queryNow(highPriorityAuthenticatorId: String ?= null) {
            service?.queryNow(highPriorityAuthenticatorId)
        }
    }

    interface RequestListener {
        /**
         * @param connectionManager connection manager to handle the result of AMFA sign-in request
         * The result can be accepted or rejected.
         * @param amfaModel AMFA identification
         * @param signInRequestVo result of AMFA sign-in request
         *
         * This method callback in Main thread
         */
        fun onRequestReceived(connectionManager: ConnectionManager, amfaModel: AmfaModel, signInRequestVo: SignInRequestVo)
    }

    interface QueryListener {
        /**
         * @param hasRequest True if any valid sign-in request is received, otherwise false
         */
        fun onQueryFinished(hasRequest: Boolean)
    }

    /**
     * listener for handling AMFA sign-in request
     * the result can be accepted or rejected
     */
    private var requestListener: RequestListener? = null

    /**
     * binder handed to bound clients, see [LocalBinder]
     */
    private val binder: IBinder = LocalBinder()
    private val completableJob = Job()
    private var highPriorityAuthenticatorId: String?= null
    private val coroutineScope = CoroutineScope(Dispatchers.IO + completableJob)
    private val connections = hashMapOf<String, ConnectionManager>()
    private var queryJob: Job? = null
    private var onQueryFinishListener: QueryListener? = null
    private val pausedAuthenticatorIdSet: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * Handle all requests of all accounts
     */
    private fun startQuery(delayStart: Long = 0L): Job {
        return coroutineScope.launch {
            if(delayStart > 0) delay(delayStart)
            while (true) {
                if(!isActive) break
                val repositry = AmfaRepositry(this@AmfaService)
                // The priority is read and cleared in one step, so it applies to a single pass
                // only. After the short delay the next pass polls every authenticator again. A
                // later queryNow can set a new priority.
                val priority = highPriorityAuthenticatorId
                highPriorityAuthenticatorId = null
                var hasRequest = false
                val signInRequestJobs = mutableListOf<SignInRequestJob>()
                // The loop iterates over a copy of the list, so removeAmfa calls made during this
                // pass do not change what is being iterated.
                repositry.getAmfaList().toList().forEach {
                    // only the high-priority authenticator, if one is set
                    if(priority != null && it.authenticatorId != priority) return@forEach
                    val removed = removeAmfaIfNoNoiseData(repositry, it)
                    if(removed) return@forEach
                    if(pausedAuthenticatorIdSet.contains(it.authenticatorId)) return@forEach

                    val deferred = async {
                        getSignInRequest(it)
                    }
                    signInRequestJobs += SignInRequestJob(deferred, it)
                }

                val remainJobs = signInRequestJobs.toMutableList()
                // remainJobs holds only the first-round jobs, while selectJobs also gains the
                // re-queued polls. The finish callback waits on remainJobs, so it fires after
                // every authenticator has been queried once, not when polling stops.
                val selectJobs = mutableListOf<SignInRequestJob>().apply { addAll(remainJobs) }

                if(signInRequestJobs.isEmpty() && onQueryFinishListener != null) {
                    withContext(Dispatchers.Main) {
                        onQueryFinishListener?.onQueryFinished(hasRequest)
                        onQueryFinishListener = null
                    }
                }

                while (selectJobs.isNotEmpty()) {
                    val signInRequestResult = select<SignInRequestResult> {
                        selectJobs.forEach {  signInRequestJob ->
                            signInRequestJob.deferred.onAwait {
                                hasRequest = hasRequest || it.hasRequest
                                SignInRequestResult(it, signInRequestJob)
                            }
                        }
                    }
                    selectJobs.remove(signInRequestResult.job)
                    remainJobs.remove(signInRequestResult.job)
                    val amfaModel = signInRequestResult.job.amfaModel
                    // Unless paused or querying a single authenticator, schedule the next query of the finished job
                    if(!signInRequestResult.queryResult.isPauseRequired && priority == null) {
                        val deferred = async {
                            delay(REQUEST_POLLING_INTERVAL)
                            getSignInRequest(amfaModel)
                        }
                        selectJobs.add(SignInRequestJob(deferred, amfaModel))
                    }

                    // The listener is cleared after one call, so each setOnQueryFinishListener
                    // gets at most one onQueryFinished. It is only reached once the first-round
                    // jobs have finished.
                    if(remainJobs.isEmpty() && onQueryFinishListener != null) {
                        withContext(Dispatchers.Main) {
                            onQueryFinishListener?.onQueryFinished(hasRequest)
                            onQueryFinishListener = null
                        }
                    }
                    // This lets a cancelled job leave between select rounds instead of starting
                    // another poll.
                    if(!isActive) return@launch
                }
                // The short interval is used only right after a priority pass, so a follow-up full
                // poll comes quickly.
                delay(if(priority != null) REQUEST_POLLING_SHORT_INTERVAL else REQUEST_POLLING_INTERVAL)
            }
        }
    }

    fun setOnQueryFinishListener(listener: QueryListener?) {
        onQueryFinishListener = listener
    }

    override fun onCreate() {
        super.onCreate()
        // receive other components' broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadcastReceiver,
            IntentFilter(BROADCAST_AMFA_NOTIFICATION))

        queryJob = startQuery()
    }

    override fun onBind(intent: Intent?): IBinder {
        // The companion reference is set only while bound. LocalBinder calls do nothing when it is
        // null.
        service = this
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        service = null
        super.onUnbind(intent)
        return true
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
        service = this
    }

    /**
     * Clients can create connection manager with its own session or adding proper interceptors
     */
    protected open fun createConnectionManager(amfaModel: AmfaModel): ConnectionManager? {
        // Without a noiseDataGetter result no manager is built. This is what makes
        // removeAmfaIfNoNoiseData try to remove the model.
        val noiseData = noiseDataGetter?.invoke(amfaModel)?: return null
        val authSessionName = SynoLoginUtil.getAuthSessionName(this)
        return ConnectionManager(this, amfaModel.url.require(), amfaModel.account, amfaModel.userInputAddress).apply {
            addInterceptor(AuthResumeInterceptor(this, amfaModel.account, noiseData, authSessionName))
        }
    }

    protected open fun getConnectionManager(amfaModel: AmfaModel): ConnectionManager? {
        val id = getConnectionId(amfaModel)?: return null
        // Queries run in parallel on Dispatchers.IO, so lookup and insert are done under one lock.
        // Without it, two coroutines could create separate managers for the same ID.
        synchronized(connections) {
            var connectionManager = connections[id]
            if(connectionManager == null) {
                connectionManager = createConnectionManager(amfaModel)
                if(connectionManager != null) connections[id] = connectionManager
            }
            return connectionManager
        }
    }

    /**
     * stop requests of a specific amfaModel
     */
    fun remove(amfaModel: AmfaModel) {
        val id = getConnectionId(amfaModel)?: return
        synchronized(connections) {
            connections.remove(id)
        }
    }

    /**
     * stop all running requests
     */
    fun removeAll() {
        synchronized(connections) {
            connections.clear()
        }
    }

    private fun getConnectionId(amfaModel: AmfaModel): String? {
        val authenticatorId = amfaModel.authenticatorId
        val account = amfaModel.account
        // An empty authenticatorId or account yields no ID. getConnectionManager then returns
        // null, and removeAmfaIfNoNoiseData treats the model as unusable.
        if(authenticatorId.isEmpty() || account.isEmpty()) return null
        // The ID is the authenticator ID, a colon, and the account's hash code, e.g. "id" + ":" +
        // account.hashCode(). This keeps one connection per authenticator and account pair.
        return authenticatorId + ":" + account.hashCode()
    }

    override fun onDestroy() {
        super.onDestroy()
        queryJob?.cancel()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadcastReceiver)
    }

    /**
     * Query sign-in requested
     * 1. query the available APIs
     * 2. query API SYNO.SecureSignIn.Authenticator.Verdict
     */
    private suspend fun getSignInRequest(amfaModel: AmfaModel): QueryResult {
        var hasRequest = false
        var isPauseRequired = false
        try {
            val connectionManager = getConnectionManager(amfaModel)
            if(connectionManager == null) return QueryResult(false)
            if (!connectionManager.containApi(SYNO_AUTHENTICATOR_VERDICT)) connectionManager.queryAllAsync()

            // A missing verdict API is thrown as a WebApiException, so it ends in the generic
            // catch below and counts as no request.
            if(!connectionManager.containApi(SYNO_AUTHENTICATOR_VERDICT)) throw WebApiException(WebApiErrorCode.WEBAPI_ERR_NO_SUCH_API)
            val result = SignInVerdictWebApi.getAsync(connectionManager).await()
            connectionManager.validate(result)
            val vo = result.dataOrNull
            if(vo != null && !vo.isEmpty) {
                hasRequest = true
                // Listener callbacks always run on the main thread, while the query itself runs on
                // IO.
                withContext(Dispatchers.Main) {
                    requestListener?.onRequestReceived(connectionManager, amfaModel, vo)
                }
            }
        } catch (e: WebApiException) {
            if(e.webApiErrorCode == WebApiErrorCode.WEBAPI_AUTH_ERR_INVALID) {
                // Nothing in this class removes entries from pausedAuthenticatorIdSet. An
                // authenticator that got WEBAPI_AUTH_ERR_INVALID is therefore skipped for the rest
                // of this service instance's life.
                pausedAuthenticatorIdSet += amfaModel.authenticatorId
                isPauseRequired = true
            }
        } catch (e: CancellationException) {

        } catch (e: Exception) {

        }
        return QueryResult(hasRequest, isPauseRequired)
    }

    /**
     * remove AMFA if no NoiseData. Return true if AMFA is removed by any reason
     */
    private suspend fun  removeAmfaIfNoNoiseData(repo: AmfaRepositry, amfaModel: AmfaModel): Boolean {
        try {
            if(getConnectionManager(amfaModel) != null) return false
            // A model whose hardware ID is not the last one is removed without calling unPair.
            // Only the last one needs unPair to succeed before removal.
            var unpaired = !repo.isLastHwId(amfaModel)
            if(!unpaired) {
                val token = amfaModel.registrationToken
                unpaired = SNSManager.unPair(this, token)
            }
            if(unpaired) {
                repo.removeAmfa(amfaModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This returns true whenever no connection manager could be obtained, even if unPair
        // returned false or an exception was thrown. In that case the model stays in the
        // repository, is skipped for this pass, and is checked again on the next pass.
        return true
    }

    private data class QueryResult (
        val hasRequest: Boolean,
        val isPauseRequired: Boolean = false
    )

    private data class SignInRequestResult (
        val queryResult: QueryResult,
        val job: SignInRequestJob
    )
    private data class SignInRequestJob (
        val deferred: Deferred<QueryResult>,
        val amfaModel: AmfaModel,
    )

    /**
     * [setRequestListener] of [service]
     */
    private fun setRequestListener(listener: RequestListener?) {
        requestListener = listener
    }

    /**
     *
     * notifying a query must be done immediately.
     * If [queryNow] is invoked more than once before the query is executed,
     * the query is done only once. It means multiple [queryNow]
     * invocation before a query is executed ignores all except the last one.
     *
     * The caller of [queryNow] needs to make sure that the query is executed indeed.
     *
     * Any [queryNow] is canceled automatically when the AmfaService shutdowns.
     *
     * @param [highPriorityAuthenticatorId] authenticator ID of the AMFA request. A non-null [highPriorityAuthenticatorId] queries only that authenticator, polling at the short interval
     */
    fun queryNow(highPriorityAuthenticatorId: String? = null) {
        // A null ID keeps any priority already pending from an earlier call rather than clearing
        // it.
        if(highPriorityAuthenticatorId != null) this.highPriorityAuthenticatorId = highPriorityAuthenticatorId
        // Restarting drops all pending polls and delays, so the new pass starts at once. A queued
        // QueryListener survives because it is held in a field, not in the job.
        queryJob?.cancel()
        queryJob = startQuery()
    }

    /**
     * receive broadcast and query immediately.
     *
     * This receiver only receives LocalBroadcast
     */
    private val notificationBroadcastReceiver = object:BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val authenticatorId = intent?.getStringExtra(KEY_AUTHENTICATOR_ID)
            queryNow(authenticatorId)
        }
    }
}
