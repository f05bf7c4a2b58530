/*
 * A bound Android service that checks sign-in accounts for pending sign-in requests and passes
 * each one it finds to registered listeners. onCreate registers two local broadcast receivers. It
 * may also launch a pairing check and a device-info update, then starts a query coroutine on an IO
 * scope. onDestroy cancels those jobs and the scope, then unregisters the receivers. Per-account
 * queries go through an AuthClient cached per url or tenant and account. Each query maps its
 * outcome or exception to an AuthModel.Status and reports through QueryResult whether the model
 * changed. queryNow and both receivers replace queryJob, cancelling the previous one first.
 */
package com.zalvono.securesignin.auth

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalvono.securesignin.App
import com.zalvono.securesignin.AppInfoPreference
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.c2identity.C2ConnectionManager
import com.zalvono.securesignin.c2identity.C2IdentityWebApi
import com.zalvono.securesignin.core.interfaces.LogInterface
import com.zalvono.securesignin.core.webapi.AppConnectionManager
import com.zalvono.securesignin.core.webapi.AppWebApiErrorCode
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.login.AuthInfoWebApi
import com.zalvono.securesignin.loginlog.NormalUserWebApi
import com.zalvono.securesignin.rescueemail.RescueEmailApi
import com.zalvono.securesignin.sns.SNSManager
import com.zalvono.sylibx.login.amfa.AmfaHelper
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.vo.BaseVo
import java.io.EOFException
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import retrofit2.Response

/**
 * LogInterface is met by overriding the TAG extension property at the bottom, so every log line
 * here uses one fixed tag.
 */
class SignInRequestService : Service(), LogInterface {
    companion object {
        /**
         * Intent extra that names the authenticator whose request a "sign_in_notification"
         * broadcast carries; notificationBroadcastReceiver reads it together with the
         * "sign_in_request_vo" parcelable.
         */
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
    }

    /**
     * Called by showSignInRequest for each request that passes its checks. Requests found by a
     * query arrive inside withContext(Dispatchers.Main); requests from a broadcast arrive on the
     * receiver's thread.
     */
    interface RequestListener {
        fun onRequestReceived(authModel: AuthModel, signInRequestVo: SignInVerdictWebApi.SignInRequestVo)
    }

    interface QueryListener {
        fun onQueryFinished(hasRequest: Boolean)
    }

    /**
     * onBind returns this binder, so a client in the same process gets the service object itself
     * and can call queryNow or add listeners directly.
     */
    inner class LocalBinder : Binder() {
        val service: SignInRequestService
            get() = this@SignInRequestService
    }

    /**
     * isUpdating is true when a query changed the model (status, session or certificate), so the
     * caller knows there is something to save. isUpdatingForBackup is set only when the auth info
     * changed (see fetchQueryResult).
     */
    data class QueryResult(
        val isUpdating: Boolean,
        val hasRequest: Boolean,
        val isUpdatingForBackup: Boolean
    )

    /**
     * Copy-on-write, so showSignInRequest can iterate a snapshot while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    internal val listeners = CopyOnWriteArrayList<RequestListener>()
    internal var onQueryFinishListener: QueryListener? = null

    /**
     * Keyed by getAuthClientId. Every read and write holds the map's own lock, because queries run
     * on IO threads while updateConnectionBroadcastReceiver clears the map.
     */
    private val authClients = HashMap<String, AuthClient>()
    private var queryJob: Job? = null
    private var repairJob: Job? = null

    /**
     * Parent of coroutineScope. Cancelling it in onDestroy also stops coroutines that keep no
     * handle of their own, such as the device update launched in onCreate.
     */
    private val completableJob: CompletableJob = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + completableJob)

    private val binder: IBinder = LocalBinder()

    private val notificationBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val id: String? = intent?.getStringExtra(KEY_AUTHENTICATOR_ID)
            // Reading a typed Parcelable extra differs by SDK. Before Tiramisu the extras class
            // loader is set first so SignInRequestVo can be unparcelled; newer versions use the
            // class-typed overload.
            val signInRequestVo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                intent?.setExtrasClassLoader(SignInVerdictWebApi.SignInRequestVo::class.java.classLoader)
                intent?.getParcelableExtra<SignInVerdictWebApi.SignInRequestVo>("sign_in_request_vo")
            } else {
                intent?.getParcelableExtra("sign_in_request_vo", SignInVerdictWebApi.SignInRequestVo::class.java)
            }
            // If either value is missing, a full query runs instead. A non-null id still reaches
            // queryNow, where it becomes highPriorityAuthenticatorId.
            if (id == null || signInRequestVo == null) {
                queryNow(id)
                return
            }
            showSignInRequest(id, signInRequestVo)
        }
    }

    /**
     * Handles "update_cookie" broadcasts. Cached clients may hold outdated connection data, so the
     * running query is cancelled and the cache is emptied before a new query starts.
     */
    private val updateConnectionBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            queryJob?.cancel()

            synchronized(authClients) {
                authClients.clear()
            }

            Log.d(TAG, "Update connections for Quickconnect changed")

            // Restarts with a 500 ms start delay, which startQuery hands to queryLoop.
            queryJob = startQuery(500L)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "OnCreate")

        LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadcastReceiver, IntentFilter("sign_in_notification"))
        LocalBroadcastManager.getInstance(this).registerReceiver(updateConnectionBroadcastReceiver, IntentFilter("update_cookie"))

        // Runs once per process. App.isSNSPairChecked is set only after checkSNSPair returns and
        // ensureActive confirms the job was not cancelled. A check cut short by onDestroy
        // therefore runs again on the next onCreate.
        if (!App.isSNSPairChecked) {
            repairJob = coroutineScope.launch {
                SNSManager.checkSNSPair(this@SignInRequestService)
                ensureActive()
                App.isSNSPairChecked = true
            }
        }

        val appInfoPreference = AppInfoPreference(this)
        // initUpdateList runs before checkAndUpdate. The device update is launched only when
        // checkAndUpdate returns true.
        appInfoPreference.initUpdateList()
        if (appInfoPreference.checkAndUpdate()) {
            coroutineScope.launch {
                updateDevice(appInfoPreference)
                ensureActive()
            }
        }

        // The first query starts with no delay, after both receivers are registered.
        queryJob = startQuery()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "OnDestroy")
        repairJob?.cancel()
        queryJob?.cancel()
        completableJob.cancel()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadcastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateConnectionBroadcastReceiver)
    }

    override fun onBind(intent: Intent?): IBinder {
        Log.d(TAG, "OnBind")
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d(TAG, "OnUnBind")
        return super.onUnbind(intent)
    }

    fun addRequestListener(listener: RequestListener) {
        // A duplicate registration is ignored, so each listener gets each request once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeRequestListener(listener: RequestListener) {
        listeners.remove(listener)
    }

    /**
     * A null argument keeps any id stored earlier. The current query is cancelled and a new one
     * starts with no delay.
     */
    fun queryNow(highPriorityAuthenticatorId: String? = null) {
        highPriorityAuthenticatorId?.let {
            this.highPriorityAuthenticatorId = it
        }
        queryJob?.cancel()
        queryJob = startQuery()
    }

    fun setOnQueryFinishListener(listener: QueryListener?) {
        onQueryFinishListener = listener
    }

    /**
     * delayStart is passed straight to queryLoop inside a coroutine launched on the IO scope.
     */
    private fun startQuery(delayStart: Long = 0L): Job {
        return coroutineScope.launch {
            queryLoop(delayStart)
        }
    }

    /**
     * Written by queryNow, from an explicit argument or from the authenticator id of an incomplete
     * notification.
     */
    internal var highPriorityAuthenticatorId: String? = null

    /**
     * Models with a null noise skip all work and return all flags false. Example: a model with an
     * empty url whose address does not resolve is marked UNREACHABLE. getAuthClient then returns
     * null because no key can be built, so the result is QueryResult(true, false, false) on the
     * first such run.
     */
    internal suspend fun getSignInRequest(authModel: AuthModel): QueryResult {
        var isUpdating = false
        var hasRequest = false

        try {
            if (authModel.noise != null) {
                if (authModel.url.isEmpty()) {
                    val url = DSMUrlResolver.resolveUrl(this, authModel.address)
                    if (!url.isNullOrEmpty()) {
                        authModel.updateUrl(url)
                        AuthRepository.saveData(this)
                    } else {
                        isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
                    }
                }

                // Null only when getAuthClientId has no key, which for a non-C2 model means the
                // url is still empty.
                val authClient = getAuthClient(authModel) ?: return QueryResult(isUpdating, hasRequest, false)

                authClient.checkAndQueryAll()

                val connectionManager = authClient.getConnectionManager() as ConnectionManager
                // A server without the Verdict API raises APP_WEBAPI_NOT_SUUPORT; the catch below
                // maps it to UNREACHABLE.
                if (!connectionManager.containApi("SYNO.SecureSignIn.Authenticator.Verdict")) {
                    throw AppWebApiException(AppWebApiErrorCode.APP_WEBAPI_NOT_SUUPORT)
                }

                val request = authClient.getSignInRequest()
                // hasRequest is set only for a non-null, non-empty request, and the request is
                // passed to listeners on the main thread.
                if (request != null && !request.isEmpty) {
                    hasRequest = true
                    withContext(Dispatchers.Main) {
                        showSignInRequest(authModel.authenticatorId, request)
                    }
                }
                // Reached only when nothing threw. Clearing certificateItem here does not by
                // itself set isUpdating; only a status change does.
                isUpdating = setStatus(authModel, AuthModel.Status.NORMAL)
                authModel.certificateItem = null
            }
        } catch (e: AppWebApiException) {
            // Each branch sets isUpdating through setStatus, so it is true only on a real change.
            // Example: WEBAPI_ERR_SESSION_TIMEOUT on a model already in NO_PERMISSION leaves
            // isUpdating false.
            when {
                e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_ERR_NO_SUCH_API -> {
                    isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
                }

                e.appWebApiErrorCode == AppWebApiErrorCode.APP_WEBAPI_EMPTY_VO -> {
                    isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
                }

                e.appWebApiErrorCode == AppWebApiErrorCode.APP_WEBAPI_NOT_SUUPORT -> {
                    // no verdict
                    isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
                }

                e.appWebApiErrorCode.isAuthError() ||
                        e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_ERR_NO_REQUIRED_PARAM ||
                        e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_ERR_SID_NOT_FOUND ||
                        e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_ERR_SESSION_TIMEOUT ||
                        e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_ERR_NO_PERMISSION -> {
                    // user has permission problem
                    isUpdating = setStatus(authModel, AuthModel.Status.NO_PERMISSION)
                }

                e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_SA_PHONE_VALIDATION_REQUIRED -> {
                    isUpdating = setStatus(authModel, AuthModel.Status.SA_PHONE_VALIDATION_REQUIRED)
                }

                else -> {
                    isUpdating = setStatus(authModel, AuthModel.Status.UNKNOWN)
                    // Analytics records the exception only on the change into UNKNOWN, not on
                    // every later query that stays UNKNOWN.
                    if (isUpdating) {
                        FirebaseAnalyticsUtil.recordException(e, "${authModel.service?.name ?: ""} Account status turns to unknown with unknown api code ${e.code}")
                    }
                    Log.w(TAG, "Profile [${authModel.address}:${authModel.account}] turns to unknown state")
                    e.printStackTrace()
                }
            }

            // Checked after the when, so the status set there stays. Clearing noise makes later
            // getSignInRequest calls skip the query for this model. isUpdating is forced true so
            // the cleared session is reported as a change.
            if (e.appWebApiErrorCode == AppWebApiErrorCode.WEBAPI_AUTH_ERR_INVALID) {
                // current session invalidated
                authModel.noise = null
                isUpdating = true
                Log.w(TAG, "Profile [${authModel.address}:${authModel.account}] turns to session expire state")
            }
        } catch (e: SSLPeerUnverifiedException) {
            // Example: a model already in INVALIDATE_CERTIFICATE with no stored certificate item
            // still reports a change, because a certificate item is stored below.
            isUpdating = setStatus(authModel, AuthModel.Status.INVALIDATE_CERTIFICATE)
            // Also reports a change when no certificate item was stored yet, since one is
            // stored below.
            isUpdating = isUpdating || authModel.certificateItem == null
            authModel.certificateItem = CertificateStorageManager.getCurrentUsedCertificateItem(authModel.address)
        } catch (e: SSLHandshakeException) {
            // an EOF during the handshake means the host could not be reached
            if (e.cause is EOFException) {
                isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
            } else {
                isUpdating = setStatus(authModel, AuthModel.Status.INVALIDATE_CERTIFICATE)
                isUpdating = isUpdating || authModel.certificateItem == null
                authModel.certificateItem = CertificateStorageManager.getCurrentUsedCertificateItem(authModel.address)
            }
        } catch (e: CancellationException) {
            // query cancelled
        } catch (e: Exception) {
            // CancellationException is caught by the clause above, so cancellation never gets here
            // and is never marked UNKNOWN. It leaves the status alone and returns whatever flags
            // were set before it.
            if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
                isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
            } else {
                isUpdating = setStatus(authModel, AuthModel.Status.UNKNOWN)
                if (isUpdating) {
                    FirebaseAnalyticsUtil.recordException(e, "${authModel.service?.name ?: ""} Account status turns to unknown ${e.message}")
                }
                Log.w(TAG, "Profile [${authModel.address}:${authModel.account}] turns to unknown state")
                e.printStackTrace()
            }
        }

        // The backup flag is always false here; this method never touches auth info.
        return QueryResult(isUpdating, hasRequest, false)
    }

    /**
     * C2 accounts need no noise, url resolution or Verdict API check; the client key is tenant
     * plus account. The C2ExpiredException clause comes first, so that exception maps to
     * NO_PERMISSION before any code check.
     */
    internal suspend fun getC2SignInRequest(authModel: AuthModel): QueryResult {
        var isUpdating = false
        var hasRequest = false

        try {
            val authClient = getAuthClient(authModel)!!
            val request = authClient.getSignInRequest()
            if (request != null && !request.isEmpty) {
                hasRequest = true
                withContext(Dispatchers.Main) {
                    showSignInRequest(authModel.authenticatorId, request)
                }
            }
            isUpdating = setStatus(authModel, AuthModel.Status.NORMAL)
        } catch (e: C2ConnectionManager.C2ExpiredException) {
            // user has permission problem
            isUpdating = setStatus(authModel, AuthModel.Status.NO_PERMISSION)
        } catch (e: C2ConnectionManager.C2Exception) {
            // Gateway-style HTTP codes (503, 504, 502) count as UNREACHABLE. Any other code, for
            // example 500, becomes UNKNOWN, with analytics recorded only on the change.
            if (e.code == HttpURLConnection.HTTP_UNAVAILABLE ||
                e.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                e.code == HttpURLConnection.HTTP_BAD_GATEWAY
            ) {
                isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
            } else {
                isUpdating = setStatus(authModel, AuthModel.Status.UNKNOWN)
                if (isUpdating) {
                    FirebaseAnalyticsUtil.recordException(e, "C2 Account status turns to unknown ${e.message}")
                }
                Log.w(TAG, "Profile [${authModel.address}:${authModel.account}] turns to unknown state")
                e.printStackTrace()
            }
        } catch (e: CancellationException) {
            // query cancelled
        } catch (e: Exception) {
            if (NetworkExceptionUtil.isNetworkUnreachableException(e)) {
                isUpdating = setStatus(authModel, AuthModel.Status.UNREACHABLE)
            } else {
                isUpdating = setStatus(authModel, AuthModel.Status.UNKNOWN)
                if (isUpdating) {
                    FirebaseAnalyticsUtil.recordException(e, "C2 Account status turns to unknown ${e.message}")
                }
                Log.w(TAG, "Profile [${authModel.address}:${authModel.account}] turns to unknown state")
                e.printStackTrace()
            }
        }

        return QueryResult(isUpdating, hasRequest, false)
    }

    /**
     * The id lookup and the build both happen under the lock, so two threads cannot build two
     * clients for one key. A built client is reused until update_cookie clears the map.
     */
    private fun getAuthClient(authModel: AuthModel): AuthClient? {
        synchronized(authClients) {
            val id = getAuthClientId(authModel) ?: return null
            return authClients.getOrPut(id) {
                AuthClient.build(this, authModel)
            }
        }
    }

    /**
     * Returns true only when the status actually changes; callers use this for
     * QueryResult.isUpdating.
     */
    private fun setStatus(model: AuthModel, status: AuthModel.Status): Boolean {
        if (model.status != status) {
            model.status = status
            return true
        } else {
            return false
        }
    }

    /**
     * Example: a C2 model with tenant "t1" and account "admin" gives "t1:admin". A non-C2 model
     * with an empty url gives null, so no client can be built for it.
     */
    private fun getAuthClientId(authModel: AuthModel): String? {
        return when {
            authModel.service == AuthService.C2 -> {
                "${authModel.c2Tenant}:${authModel.account}"
            }

            authModel.url.isNotEmpty() -> {
                "${authModel.url}:${authModel.account}"
            }

            else -> {
                null
            }
        }
    }

    private fun showSignInRequest(authenticatorId: String, signInRequestVo: SignInVerdictWebApi.SignInRequestVo) {
        // Looks the model up again in AuthRepository by id rather than using a passed-in object.
        // The request is dropped if the repository has no data or no model with that id.
        val authModel = AuthRepository.dataOrNull?.find { it.authenticatorId == authenticatorId } ?: return
        // Dropped only when the url is blank and the status is not verdictable. A null status
        // counts as not verdictable, and a model with a url passes whatever its status.
        if (authModel.url.isBlank() && authModel.status?.isVerdictable() != true) {
            return
        }

        for (listener in listeners) {
            listener.onRequestReceived(authModel, signInRequestVo)
        }
    }

    /**
     * Each eligible model's update call is started first and all are awaited afterwards, so the
     * calls run concurrently. Eligible models have a session, a non-empty url, and no earlier
     * successful update recorded in appInfoPref.
     */
    private suspend fun updateDevice(appInfoPref: AppInfoPreference) {
        val authModels = AuthRepository.dataOrNull ?: return
        val deviceName = appInfoPref.deviceName
        val appVersion = appInfoPref.appVersion
        val osVersion = appInfoPref.osVersion
        val mobileId = AmfaHelper.getMobileId(this)
        val uuid = SNSManager(App.applicationContext).uuid
        val c2IdentityDeferred = mutableListOf<Pair<String, Deferred<*>>>()
        val paDeferred = mutableListOf<Pair<String, Deferred<*>>>()
        var updateLater = false
        for (model in authModels.filter { it.noise != null && !appInfoPref.hasUpdated(it.authenticatorId) && it.url.isNotEmpty() }) {
            Log.d(TAG, "Update device to ${model.address}")
            try {
                // Acts as a cancellation checkpoint between models; a cancellation lands in the
                // catch below and ends the method.
                yield()
                val client = getAuthClient(model)!!
                val cm = client.getConnectionManager()
                // Models whose manager is neither type start no update and are not marked as
                // updated.
                when (cm) {
                    is ConnectionManager -> {
                        client.checkAndQueryAll()
                        paDeferred.add(
                            model.authenticatorId to AuthRegistrationWebApi.updateAsync(
                                cm, model.authenticatorId,
                                deviceName, appVersion, osVersion, mobileId = mobileId
                            )
                        )
                    }

                    is C2ConnectionManager -> {
                        val task = C2IdentityWebApi.deviceUpdateAsync(cm, uuid, deviceName)
                        c2IdentityDeferred.add(model.authenticatorId to task)
                    }
                }
            } catch (e: Exception) {
                // stop the whole update once cancelled
                if (e is CancellationException) {
                    // A cancelled update returns without calling allUpdated or updateLater, so the
                    // preference state stays as it was.
                    return
                } else {
                    // One failing model marks the whole run for updateLater but does not stop the
                    // others.
                    updateLater = true
                    e.printStackTrace()
                }
            }
        }
        for (task in paDeferred) {
            try {
                // addUpdated runs only after validation passes, so a failed id is still not marked
                // updated on the next run.
                AppConnectionManager.validate(task.second.await() as BaseVo<Any>)
                appInfoPref.addUpdated(task.first)
            } catch (e: Exception) {
                // stop the whole update once cancelled
                if (e is CancellationException) {
                    return
                } else {
                    updateLater = true
                    e.printStackTrace()
                }
            }
        }
        for (task in c2IdentityDeferred) {
            try {
                val response = task.second.await()
                C2ConnectionManager.validate(response as Response<*>)
                appInfoPref.addUpdated(task.first)
            } catch (e: Exception) {
                // stop the whole update once cancelled
                if (e is CancellationException) {
                    return
                } else {
                    updateLater = true
                    e.printStackTrace()
                }
            }
        }
        // allUpdated is called only when no model failed; any failure leads to updateLater
        // instead.
        if (!updateLater) {
            appInfoPref.allUpdated()
        } else {
            appInfoPref.updateLater()
        }
    }

    /**
     * Works only for models in NORMAL status. Any exception is logged and gives false. The return
     * value is updateAuthInfo's change flag.
     */
    internal suspend fun getAuthInfo(authModel: AuthModel): Boolean {
        if (authModel.status != AuthModel.Status.NORMAL) {
            return false
        }

        try {
            val client = getAuthClient(authModel) ?: return false
            client.checkAndQueryAll()
            val cm = client.getConnectionManager() as ConnectionManager

            val vo = AuthInfoWebApi.getAsync(cm).await()
            cm.validate(vo)

            val data = vo.data
            return updateAuthInfo(authModel, data.hwId, data.hostname)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns false unless the model is NORMAL and the server offers SYNO.Auth.RescueEmail. Any
     * exception is logged and gives false.
     */
    internal suspend fun getEmailStatus(authModel: AuthModel): Boolean {
        if (authModel.status != AuthModel.Status.NORMAL) {
            return false
        }

        try {
            val client = getAuthClient(authModel) ?: return false
            client.checkAndQueryAll()
            val cm = client.getConnectionManager() as ConnectionManager

            if (!cm.containApi("SYNO.Auth.RescueEmail")) {
                return false
            }

            // Both requests start before either is awaited, so they run concurrently.
            val normalUserDeferred = NormalUserWebApi.getAsync(cm)
            val emailDeferred = RescueEmailApi.getAsync(cm)

            val normalUserVo = normalUserDeferred.await()
            cm.validate(normalUserVo)
            val normalUser = normalUserVo.data

            val emailVo = emailDeferred.await()
            cm.validate(emailVo)
            val isEmailRegistered = emailVo.data.verified

            return setEmailVerified(
                    authModel,
                    when {
                        isEmailRegistered -> {
                            AuthModel.EmailVerifyState.VERIFIED
                        }
                        normalUser.email.isNotEmpty() -> {
                            AuthModel.EmailVerifyState.UNVERIFIED
                        }
                        else -> {
                            AuthModel.EmailVerifyState.NOT_CONFIGURED
                        }
                    }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns true only when the state actually changes, matching setStatus.
     */
    private fun setEmailVerified(model: AuthModel, verifyState: AuthModel.EmailVerifyState): Boolean {
        if (model.emailVerifyState != verifyState) {
            model.emailVerifyState = verifyState
            return true
        }
        return false
    }

    private fun updateAuthInfo(model: AuthModel, hwId: String?, hostname: String?): Boolean {
        var isUpdated = false
        // Null or empty values from the server never overwrite stored ones.
        if (!hwId.isNullOrEmpty() && model.hwId != hwId) {
            model.updateHwId(hwId)
            isUpdated = true
        }
        if (!hostname.isNullOrEmpty() && model.hostname != hostname) {
            model.updateHostname(hostname)
            isUpdated = true
        }

        // A model whose updatedTime is 0 counts as changed even when hwId and hostname match, and
        // its current hostname is applied again.
        if (model.updatedTime == 0L) {
            model.updateHostname(model.hostname)
            isUpdated = true
        }

        // swId is filled from the session's rs value only when something changed and no swId is
        // stored yet.
        if (isUpdated && model.swId == null) {
            model.noise?.rs?.let { swId ->
                model.updateSwId(model.noise?.rs)
            }
        }

        return isUpdated
    }

    /**
     * Overrides LogInterface's extension property, so every receiver here logs under this one tag.
     */
    override val Any.TAG: String
        get() = "SignInRequestService"

    data class SignInRequestResult(
        val queryResult: QueryResult,
        val job: SignInRequestJob
    )

    /**
     * Pairs a pending query result with the model it was started for, so the result can be matched
     * to its account.
     */
    data class SignInRequestJob(
        val deferred: Deferred<QueryResult>,
        val authModel: AuthModel
    )
}
