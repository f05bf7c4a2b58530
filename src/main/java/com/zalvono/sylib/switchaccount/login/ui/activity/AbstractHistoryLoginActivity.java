/*
 * Shows a one-tap login page filled in from the recommended saved connection. When the login
 * button is pressed, it passes a new HistoryRecord to the inherited onClickLogin(HistoryRecord).
 * onCreate inflates and binds the view, then runs the GDPR agreement check. onResume reloads the
 * recommended record each time, or moves to the plain login activity when there is none. The
 * mHistoryRecord field links the two halves: getHistoryData sets it and decides whether the
 * password field shows, and onClickLogin reads both the record and that visibility to build the
 * request.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvono.sylib.gdpr.GDPRHelper;
import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.LoginCommon;
import com.zalvono.sylib.switchaccount.history.ShareHistoryManager;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.util.ActivityUtil;
import com.zalvono.sylib.switchaccount.login.util.ComponentId;
import com.zalvono.sylib.switchaccount.login.util.KeyboardUtil;
import com.zalvono.sylib.uiguideline.widget.HistoryLoginView;

public abstract class AbstractHistoryLoginActivity extends AbstractBaseLoginActivity implements GDPRHelper.Callbacks {

    /**
     * Set once in initView. getSettingView, getOfflineView and getHelpView read it, so they can
     * only be called after onCreate.
     */
    private HistoryLoginView mHistoryLoginView;
    /**
     * Null until an onResume finds a recommended record. If a later reload finds none, the earlier
     * record stays here.
     */
    private HistoryRecord mHistoryRecord;
    protected TextView mAddressText;
    protected TextView mAccountText;
    protected EditText mPasswordText;

    /**
     * Override if you have your own layout for login page.
     * This layout should extend from {@link HistoryLoginView}
     * @return Resource Id of your layout.
     */
    public int getHistoryLoginViewResourceId() {
        return R.layout.activity_history_login_sa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance that receives a new intent repeats the agreement check that onCreate
        // ran.
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not only in onCreate, so coming back from another screen shows
        // the current recommendation.
        getHistoryData();
    }

    private void getHistoryData() {
        ShareHistoryManager shareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext());
        HistoryRecord historyRecord = shareHistoryManager.getRecommendHistory();
        // With no recommendation the text fields keep whatever they showed before, and the method
        // leaves for the login activity.
        if (historyRecord == null) {
            ActivityUtil.navigateToLoginActivity(this, getActivityCallBack().getLoginActivityClass());
            return;
        }
        mHistoryRecord = historyRecord;

        mAddressText.setText(historyRecord.getUserInputAddress());
        mAccountText.setText(historyRecord.getAccount());
        // Any stored password, even an empty string, hides the field so the stored value is
        // reused. Only null shows the field and opens the keyboard for typing.
        if (mHistoryRecord.getPassword() != null) {
            KeyboardUtil.hideKeyboard(mAddressText);
            mPasswordText.setVisibility(View.GONE);
        } else {
            KeyboardUtil.showKeyboard(mPasswordText);
            mPasswordText.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        View v = View.inflate(this, getHistoryLoginViewResourceId(), null);
        // The layout from getHistoryLoginViewResourceId must inflate to a HistoryLoginView;
        // anything else stops onCreate with this exception.
        if (!(v instanceof HistoryLoginView)) {
            throw new RuntimeException("getLoginViewResourceId() should extend from sylib.uiguideline.HistoryLoginView");
        }
        mHistoryLoginView = (HistoryLoginView) v;
        mHistoryLoginView.setImageViewAppLogo(ContextCompat.getDrawable(this, getAppLogoDrawable()));
        setContentView(mHistoryLoginView);

        // HTTPS is passed as an extra argument here. This class never binds the HTTPS view,
        // because the scheme comes from the stored record's isHttps().
        ComponentId.checkUiComponents(mHistoryLoginView, ComponentId.HTTPS);

        mAddressText = (TextView) ComponentId.ADDRESS.findView(mHistoryLoginView);
        mAccountText = (TextView) ComponentId.ACCOUNT.findView(mHistoryLoginView);
        mPasswordText = (EditText) ComponentId.PASSWORD.findView(mHistoryLoginView);

        View loginButton = ComponentId.LOGIN.findView(mHistoryLoginView);
        View switchButton = ComponentId.SWITCH.findView(mHistoryLoginView);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLogin();
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSwitchAccount();
            }
        });
    }

    private void onClickLogin() {
        // Does nothing before a record has been loaded or when the stored address or account is
        // empty.
        if (mHistoryRecord == null
            || TextUtils.isEmpty(mHistoryRecord.getUserInputAddress())
            || TextUtils.isEmpty(mHistoryRecord.getAccount())) {
            return;
        }
        String password;
        // The visibility chosen in getHistoryData decides the source. Stored password null means
        // the field is visible and its typed text is used; stored "abc" means the field is gone
        // and "abc" is used.
        if (mPasswordText.getVisibility() == View.VISIBLE) {
            password = mPasswordText.getText().toString();
        } else {
            password = mHistoryRecord.getPassword();
        }

        String synoService = LoginCommon.getSynoService(getPackageName());
        // A fresh record is built instead of editing mHistoryRecord. Address, account and HTTPS
        // come from the stored record, and only the password may differ.
        onClickLogin(new HistoryRecord(mHistoryRecord.getUserInputAddress(),
            mHistoryRecord.getAccount(),
            password,
            mHistoryRecord.isHttps(),
            synoService));
    }

    private void onClickSwitchAccount() {
        ActivityUtil.navigateToAllConnectionActivity(this, getActivityCallBack().getAllConnectionActivityClass());
    }


    /*
        APIs for customization
     */

    protected void onShowHelp(View view) {}

    protected ImageView getSettingView() {
        return mHistoryLoginView.getSetting();
    }

    protected TextView getOfflineView() {
        return mHistoryLoginView.getOffline();
    }

    protected ImageView getHelpView() {
        return mHistoryLoginView.getHelp();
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
        return true;
    }

    @Override
    public void onGDPRAgreed(boolean agreed, Bundle args) {
    }
}
