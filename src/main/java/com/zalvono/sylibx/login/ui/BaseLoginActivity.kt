package com.zalvono.sylibx.login.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import com.zalvono.securesignin.R
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel

/**
 * The sign-in form: address, account and password, then the OTP code when the server asks for
 * it, and a browser sign-in button. Subclasses give the view model and the UI constants.
 */
abstract class BaseLoginActivity : AppCompatActivity() {
    abstract val uiConstant: ILoginUiConstant
    abstract val viewModel: BaseLoginViewModel

    private var isSupportHttp = true
    private var onLoginFailHandler: ((Exception, LoginData?) -> Unit)? = null
    private lateinit var addressView: EditText

    private val webLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val uri = it.data?.data
        if (uri == null) viewModel.cancelLogin() else viewModel.loginManager.doCodeAuth(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(uiConstant.layoutId)
        viewModel.loginManager.restoreSavedState(savedInstanceState?.getString(KEY_SAVED_STATE))
        addressView = findViewById<EditText>(R.id.login_address)!!
        bind(addressView, viewModel.address)
        bind(findViewById<EditText>(R.id.login_account)!!, viewModel.account)
        bind(findViewById<EditText>(R.id.login_password)!!, viewModel.password)
        val otpView = findViewById<EditText>(R.id.login_otp_code)!!
        bind(otpView, viewModel.otpCode)
        val progress = findViewById<ProgressBar>(R.id.login_progress)!!
        val loginButton = findViewById<Button>(R.id.login_button)!!
        val webLoginButton = findViewById<Button>(R.id.login_web_button)!!
        webLoginButton.visibility = if (uiConstant.isWebLoginEnabled) View.VISIBLE else View.GONE

        loginButton.setOnClickListener { if (checkAddress()) viewModel.login() }
        webLoginButton.setOnClickListener { if (checkAddress()) viewModel.startCheckSupportWebLogin() }
        viewModel.isOtpRequired.observe(this) { otpView.visibility = if (it == true) View.VISIBLE else View.GONE }
        viewModel.isProcessing.observe(this) {
            progress.visibility = if (it == true) View.VISIBLE else View.GONE
            loginButton.isEnabled = it != true
            webLoginButton.isEnabled = it != true
        }
        viewModel.loginException.observe(this) { event ->
            event ?: return@observe
            onLoginFailHandler?.invoke(event.exception, event.loginData)
        }
        viewModel.isWebLoginChecked.observe(this) {
            if (it != true) return@observe
            onLaunchWebLogin()
            try {
                viewModel.loginManager.launchWebLogin(webLoginLauncher)
            } catch (e: Exception) {
                viewModel.onLoginFail(e, LoginData(viewModel.address.get() ?: "", viewModel.account.get() ?: "", true))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SAVED_STATE, viewModel.loginManager.getSavedState())
    }

    /** Shows the view model's message on the address field; an http:// address needs HTTP support. */
    private fun checkAddress(): Boolean {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(addressView.windowToken, 0)
        val message = viewModel.validateAddressAndGetMessage()
            ?: if (!isSupportHttp && viewModel.address.get()?.trim()?.startsWith("http://", true) == true) getString(R.string.sign_in_error_https_only) else null
        addressView.error = message
        return message == null
    }

    fun setSupportHttp(isSupportHttp: Boolean) {
        this.isSupportHttp = isSupportHttp
    }

    fun setAddressHint(@StringRes hint: Int) {
        addressView.setHint(hint)
    }

    fun setOnLoginFailHandler(handler: (Exception, LoginData?) -> Unit) {
        onLoginFailHandler = handler
    }

    /** Called just before the browser opens. */
    open fun onLaunchWebLogin() = Unit

    private fun bind(view: EditText, field: androidx.databinding.ObservableField<String>) {
        view.setText(field.get())
        view.doAfterTextChanged { field.set(it?.toString() ?: "") }
    }

    companion object {
        private const val KEY_SAVED_STATE = "login_manager_saved_state"
    }
}
