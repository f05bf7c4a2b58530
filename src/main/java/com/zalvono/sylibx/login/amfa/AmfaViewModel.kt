/*
 * Connects the sign-in approval UI to AmfaService and carries each incoming request from the
 * service to a dialog and then to a verdict. The service's listener wraps each request in an
 * AmfaRequest and emits it through amfaRequest. The screen then passes it back to
 * showSignInRequest, which builds the dialog and sends approve or deny choices to
 * SignInVerdictHelper. The helper's callbacks report results through the LiveData events.
 * requestDialog is the shared state: while it is set, both entry points drop new requests.
 * bindService must run first, because onRefresh does nothing until the binder arrives. The
 * companion object turns coordinates into a city line and turns verdict failures into alert
 * dialogs.
 */
package com.zalvono.sylibx.login.amfa

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.zalvono.sylibx.login.amfa.AmfaService.LocalBinder
import com.zalvono.sylibx.login.amfa.AmfaService.RequestListener
import com.zalvono.sylibx.login.amfa.SignInVerdictWebApi.SignInRequestVo
import com.zalvono.sylibx.syhttp3.relay.RelayException
import com.zalvono.sylibx.webapi.ConnectionManager
import com.zalvono.sylibx.webapi.extension.require
import com.zalvono.sylibx.webapi.interfaces.LogInterface
import com.zalvono.sylibx.webapi.throwable.WebApiException

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl

import retrofit2.HttpException

open class AmfaViewModel(application: Application) : AndroidViewModel(application), LogInterface {

    /**
     * Starts as null and becomes true after an approve, deny or cancel reported by the verdict
     * helper. A failure leaves it unchanged and emits exception instead.
     */
    var isRequestFinished = MutableLiveData<Boolean>(null)
    var amfaRequest = SingleLiveEvent<AmfaRequest?>(null)
    var toastMessage = SingleLiveEvent<String?>(null)
    var exception = SingleLiveEvent<Exception?>(null)

    private var binder: AmfaService.LocalBinder? = null
    /**
     * Kept only until the service connects. onServiceConnected then queries with it once and
     * clears it.
     */
    private var highPriorityAuthenticatorId: String? = null
    /**
     * Non-null exactly while a request dialog is tracked. isAsking reads it as the busy flag.
     */
    private var requestDialog: AmfaRequestDialog? = null
    /**
     * Created lazily on the first verdict. The approve and deny callbacks dismiss and forget the
     * dialog, emit a toast, mark the request finished and log the event with true or false.
     */
    private val verdictHelper by lazy {
        SignInVerdictHelper(object : SignInVerdictHelper.VerdictListener {
            override fun onApproveSuccess() {
                requestDialog?.dismiss()
                requestDialog = null
                toastMessage.value = getApplication<Application>().getString(R.string.amfa_msg_approved)
                isRequestFinished.value = true
                AmfaFirebaseHelper.logAMFAEvent(true)
            }
            override fun onDenySuccess() {
                requestDialog?.dismiss()
                requestDialog = null
                toastMessage.value = getApplication<Application>().getString(R.string.amfa_msg_denied)
                isRequestFinished.value = true
                AmfaFirebaseHelper.logAMFAEvent(false)
            }
            // The dialog reference was already cleared by the dialog's own onCancel, so only the
            // finished flag is set here.
            override fun onCancel() {
                isRequestFinished.value = true
            }
            override fun onFail(e: Exception) {
                e.printStackTrace()
                requestDialog?.dismiss()
                requestDialog = null
                exception.value = e
            }
        })
    }

    /**
     * Bundles everything needed to show and answer one request as it passes from the service
     * listener through the amfaRequest event to showSignInRequest.
     */
    class AmfaRequest(val connectionManager: ConnectionManager,
                      val amfaModel: AmfaHelper.AmfaModel,
                      val signInRequestVo: SignInRequestVo)

    private val requestListener: RequestListener = object : RequestListener {
        override fun onRequestReceived(
            connectionManager: ConnectionManager,
            amfaModel: AmfaHelper.AmfaModel,
            signInRequestVo: SignInRequestVo
        ) {
            // A request that arrives while a dialog is open is dropped, not queued.
            if (isAsking()) return
            amfaRequest.value = AmfaRequest(connectionManager, amfaModel, signInRequestVo)
        }
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, iBinder: IBinder?) {
            Log.d(TAG, "onServiceConnected")
            // The cast assumes the service returns its LocalBinder. The listener is attached right
            // away so that requests reach this view model.
            binder = (iBinder as LocalBinder).also {
                binder = it
                it.setRequestListener(requestListener)
            }

            // Replays the ID given to bindService once the binder exists. Clearing it afterwards
            // keeps a later reconnection from repeating the query.
            if (highPriorityAuthenticatorId != null) {
                onRefresh(highPriorityAuthenticatorId)
                highPriorityAuthenticatorId = null
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            Log.d(TAG, "onServiceDisconnected")
            // Detaches the listener so the lost binder no longer delivers requests here.
            binder?.removeRequestListener(requestListener)
            binder = null
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            Log.d(TAG, "onBindingDied")
            // A dead binding and a null binding both end in the same generic error toast.
            toastMessage.value = getApplication<Application>().getString(R.string.error_unknown)
        }

        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            Log.d(TAG, "onNullBinding")
            toastMessage.value = getApplication<Application>().getString(R.string.error_unknown)
        }
    }

    /**
     * Stores the ID before binding because the query can only run after onServiceConnected
     * supplies the binder. BIND_AUTO_CREATE creates the service if it is not running.
     */
    fun bindService(activity: Activity, highPriorityAuthenticatorId: String? = null) {
        this.highPriorityAuthenticatorId = highPriorityAuthenticatorId
        activity.bindService(Intent(activity, AmfaService.serviceClass), connection, Context.BIND_AUTO_CREATE)
    }

    fun unbind(activity: Activity) {
        activity.unbindService(connection)
    }

    fun isAsking() = requestDialog != null

    fun showSignInRequest(activity: FragmentActivity, amfaRequest: AmfaRequest) {
        // Same busy guard as the service listener, so a second call while a dialog is shown does
        // nothing.
        if (isAsking()) return

        val connectionManager = amfaRequest.connectionManager
        val amfaModel = amfaRequest.amfaModel
        val signInRequestVo = amfaRequest.signInRequestVo
        val requestId = signInRequestVo.requestId
        AmfaRequestDialog(activity).also { dialog ->
            dialog.setCancelByCloseButtonOnly(true)
            dialog.setVerifyNumbers(signInRequestVo.verifyNumbers)
            dialog.setDevice(signInRequestVo.device ?: "")
            // Runs only when a coordinate is present. The dialog is shown without waiting, and the
            // city is filled in later. Any lookup failure shows an empty city instead.
            signInRequestVo.coordinate?.run {
                // Resolve the city off the main thread, then show it on the dialog
                viewModelScope.launch {
                    withContext(Dispatchers.IO) {
                        val city = try {
                            getCityAsync(dialog.context, latitude, longitude)
                        } catch (e: Exception) {
                            ""
                        }
                        // The lookup runs on the IO dispatcher, so the dialog update is switched
                        // back to the main thread.
                        withContext(Dispatchers.Main) {
                            dialog.setCity(city)
                        }
                    }
                }
            }
            dialog.setTime(signInRequestVo.timestamp)
            dialog.setAmfaModel(amfaModel)
            dialog.setRequestVerdictListener(object : AmfaRequestDialog.RequestVerdictListener {
                override fun onApproveClick(verifyNumber: Int?) {
                    // Approve sends verdict 1 together with the chosen verify number. Deny sends 2
                    // without one.
                    verdictHelper.sendVerdict(1, connectionManager, amfaModel, requestId, verifyNumber)
                }

                override fun onDenyClick() {
                    verdictHelper.sendVerdict(2, connectionManager, amfaModel, requestId)
                }

                // Clears the reference first so isAsking is false again, then asks the helper to
                // cancel.
                override fun onCancel() {
                    requestDialog = null
                    verdictHelper.cancelVerdict()
                }

                // Closing only forgets the dialog. It sends no verdict and does not set
                // isRequestFinished.
                override fun onClose() {
                    requestDialog = null
                }
            })
            // Set before show so that isAsking already reports true while the dialog is visible.
            requestDialog = dialog
            // Dismisses the dialog when the activity is destroyed. The identity check stops this
            // activity's observer from clearing a newer dialog owned by another activity.
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    if (requestDialog === dialog) {
                        dialog.dismiss()
                        requestDialog = null
                    }
                }
            })
            dialog.show()
        }
    }

    /**
     * Builds an AmfaModel with fixed example URLs and the account "admin", plus a matching
     * ConnectionManager. It then goes through showSignInRequest, so the same busy guard applies.
     */
    fun testSignInRequest(activity: FragmentActivity, signInRequestVo: SignInRequestVo) {
        val amfaModel = AmfaHelper.AmfaModel(
            "", "", "", "", "https://nas.example".toHttpUrl(), null,
            "https://test.nas.example", "admin", true)
        val connectionManager = ConnectionManager(activity, amfaModel.url.require(), amfaModel.account, amfaModel.userInputAddress)

        showSignInRequest(activity, AmfaRequest(connectionManager, amfaModel, signInRequestVo))
    }

    /**
     * Does nothing until the service is bound. A null ID is passed through to queryNow unchanged.
     */
    fun onRefresh(authenticatorId: String? = null) {
        binder?.queryNow(authenticatorId)
    }

    companion object {
        suspend fun getCityAsync(context: Context, latitude: Double = 0.0, longitude: Double = 0.0, locale: Locale = Locale.getDefault()): String {
            val geocoder = Geocoder(context, locale)
            // Bridges both Geocoder APIs into one suspend call. API 33 and later use the listener,
            // while older versions use the blocking call, which is why callers run this on the IO
            // dispatcher. Errors from either path are thrown from this function.
            val fromLocation =
                suspendCoroutine<List<Address>?> { continuation ->
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            geocoder.getFromLocation(latitude, longitude, 1, object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    continuation.resume(addresses)
                                }

                                override fun onError(errorMessage: String?) {
                                    continuation.resumeWithException(IOException(errorMessage))
                                }
                            })
                        } else {
                            @Suppress("DEPRECATION")
                            continuation.resume(geocoder.getFromLocation(latitude, longitude, 1))
                        }
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }

            // Uses only the first address, with adminArea falling back to subAdminArea and null
            // parts dropped. For example, locality "Springfield", adminArea null, subAdminArea
            // "Clark County" and country "Canada" give "Springfield, Clark County, Canada". An
            // empty or null list gives "".
            fromLocation?.firstOrNull()?.run {
                val country = countryName
                val admin = adminArea ?: subAdminArea
                val locality = locality
                return listOfNotNull(locality, admin, country).joinToString(", ")
            }

            return ""
        }

        fun showVerdictFail(activity: Activity, e: Exception, onOKListener: DialogInterface.OnClickListener? = null) {
            // No dialog is shown for an activity that is already finishing.
            if (activity.isFinishing) return
            if (e is WebApiException) {
                // Sign-in verdict error codes
                val message = when (e.code) {
                    10001,
                    10003,
                    10005 -> activity.getString(R.string.amfa_msg_try_again)
                    10002,
                    10004 -> activity.getString(R.string.amfa_msg_request_not_exist)
                    10006 -> activity.getString(R.string.amfa_msg_invalid_signature)
                    else -> e.getMessage(activity)
                }
                showAlertDialog(activity, message = message!!, listener = onOKListener)
            } else if (e.isNetworkUnreachableException()) {
                showAlertDialog(activity, R.string.error, R.string.error_connect_fail_offline, listener = onOKListener)
            } else {
                showAlertDialog(activity, R.string.error, R.string.error_try_again_later, listener = onOKListener)
            }
        }

        /**
         * The dialog cannot be cancelled, so only OK dismisses it. The title is set only when one
         * is given.
         */
        private fun showAlertDialog(activity: Activity, title: String? = null, message: String, listener: DialogInterface.OnClickListener? = null) {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok, listener)
                .apply { if (title != null) setTitle(title) }
                .create().show()
        }

        /**
         * Resolves the string resources and delegates to the text overload, with no title when
         * titleResId is null.
         */
        private fun showAlertDialog(activity: Activity, titleResId: Int? = null, messageResId: Int, listener: DialogInterface.OnClickListener? = null) {
            val title = if (titleResId != null) activity.getString(titleResId) else null
            val message = activity.getString(messageResId)
            showAlertDialog(activity, title, message, listener)
        }

        /**
         * HttpException and RelayException are counted here too, so HTTP error responses and relay
         * failures show the offline message.
         */
        private fun Exception.isNetworkUnreachableException() = this is SSLHandshakeException ||
                this is SSLException ||
                this is HttpException ||
                this is ConnectException ||
                this is SocketException ||
                this is SocketTimeoutException ||
                this is UnknownHostException ||
                this is RelayException
    }
}
