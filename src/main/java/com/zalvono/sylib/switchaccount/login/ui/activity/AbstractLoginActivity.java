/*
 * Shows the plain login form, where the user types address, account and password and sets HTTPS. A
 * press of the login button becomes a HistoryRecord passed to the inherited
 * onClickLogin(HistoryRecord). onCreate binds the view from an overridable layout, which must
 * inflate to a LoginView, then runs the GDPR agreement check; onNewIntent repeats that check. No
 * state is kept between presses: each login reads the fields again.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.gdpr.GDPRHelper;
import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.LoginCommon;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.util.ActivityUtil;
import com.zalvono.sylib.switchaccount.login.util.ComponentId;
import com.zalvono.sylib.uiguideline.widget.LoginView;

public abstract class AbstractLoginActivity extends AbstractBaseLoginActivity implements GDPRHelper.Callbacks {

    /**
     * Set once in initView. The protected view getters read it, so they only work after onCreate.
     */
    private LoginView mLoginView;
    protected TextView mAddressText;
    protected TextView mAccountText;
    protected EditText mPasswordText;
    protected CheckBox mHttpsBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    /**
     * Override to supply your own layout. Its root must be a LoginView, or initView throws.
     */
    public int getLoginViewResourceId() {
        return R.layout.activity_login_sa;
    }

    private void initView() {
        View v = View.inflate(this, getLoginViewResourceId(), null);
        if (!(v instanceof LoginView)) {
            throw new RuntimeException("getLoginViewResourceId() should extend from sylib.uiguideline.LoginView");
        }
        mLoginView = (LoginView) v;
        mLoginView.setImageViewAppLogo(ContextCompat.getDrawable(this, getAppLogoDrawable()));
        setContentView(mLoginView);

        // Called without extra components, unlike the history page, because this form does bind
        // and use the HTTPS checkbox.
        ComponentId.checkUiComponents(mLoginView);

        mAddressText = (TextView) ComponentId.ADDRESS.findView(mLoginView);
        mAccountText = (TextView) ComponentId.ACCOUNT.findView(mLoginView);
        mPasswordText = (EditText) ComponentId.PASSWORD.findView(mLoginView);
        mHttpsBox = (CheckBox) ComponentId.HTTPS.findView(mLoginView);
        // HTTPS starts checked; the user, or the address focus handler below, may change it.
        mHttpsBox.setChecked(true);
        View loginButton = ComponentId.LOGIN.findView(mLoginView);
        View switchButton = ComponentId.SWITCH.findView(mLoginView);


        // Runs only when the address field loses focus, not on each keystroke.
        // SynoURL.handleAddressUnfocus receives both the address field and the checkbox.
        mAddressText.setOnFocusChangeListener((v1, hasFocus) -> {
            if (!hasFocus) {
                SynoURL.handleAddressUnfocus(mAddressText, mHttpsBox);
            }
        });

        loginButton.setOnClickListener((View v1) -> {
            onClickLogin();
        });

        switchButton.setOnClickListener((View v12) -> {
            onClickSwitchAccount();
        });
    }

    private void onClickLogin() {
        // Address and account are trimmed, but the password is not, so spaces around it count. For
        // example, "  nas " becomes "nas", while "   " becomes empty and the press is ignored.
        String address = mAddressText.getText().toString().trim();
        String account = mAccountText.getText().toString().trim();
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(account)) {
            return;
        }
        String password = mPasswordText.getText().toString();
        boolean isHttpsChecked = mHttpsBox.isChecked();
        String synoService = LoginCommon.getSynoService(getPackageName());

        onClickLogin(new HistoryRecord(address, account, password, isHttpsChecked, synoService));
    }

    private void onClickSwitchAccount() {
        ActivityUtil.navigateToAllConnectionActivity(this, getActivityCallBack().getAllConnectionActivityClass());
    }

    /*
        APIs for customization
     */

    protected void onShowHelp(View view) {}

    protected ImageView getSettingView() {
        return mLoginView.getSetting();
    }

    protected TextView getOfflineView() {
        return mLoginView.getOffline();
    }

    protected ImageView getHelpView() {
        return mLoginView.getHelp();
    }

    /*
        APIs for subclass
     */

    /**
     * Return the application's logo to be shown on top of login page.
     * ex. R.drawable.app_logo;
     * @return Declared R id of application icon.
     */
    public abstract int getAppLogoDrawable();

    @Override
    public final boolean canEditConnectionIfLoginFail() {
        return false;
    }

    @Override
    public void onGDPRAgreed(boolean agreed, Bundle args) {
    }
}
