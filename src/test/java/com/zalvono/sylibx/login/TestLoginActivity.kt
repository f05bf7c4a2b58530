package com.zalvono.sylibx.login

import android.app.Application
import android.os.Bundle
import com.zalvono.securesignin.R
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.login.ui.constant.DefaultLoginUiConstant
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel

/** The library's sign-in form as an app screen would use it, recording what it was told. */
class TestLoginActivity : BaseLoginActivity() {
    class ViewModel(application: Application) : BaseLoginViewModel(application) {
        var signedIn: Pair<AuthVo, LoginData>? = null

        override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
            super.onLoginSuccess(authVo, loginData)
            signedIn = authVo to loginData
        }
    }

    override val uiConstant = DefaultLoginUiConstant()
    override val viewModel by lazy { ViewModel(application) }
    val failures = mutableListOf<Exception>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Auth)
        super.onCreate(savedInstanceState)
        setSupportHttp(false)
        setOnLoginFailHandler { e, _ -> failures += e }
    }
}
