/*
 * Runs the form for adding a new connection. It collects address, account, password and HTTPS,
 * asks SwitchAccountManager to create the connection behind a progress dialog, and reacts through
 * the SwitchAccountManager.CallBack and ReLoginCallBack methods. onCreate builds the managers and
 * the cancel listener before the views are wired, so every login path finds them ready.
 * mHistoryRecord holds the attempt in progress: onClickLogin(HistoryRecord) sets it, onFail hands
 * it to the error display, onReLogin retries it and onCancel clears it. Intent extras can fill the
 * fields in advance, and the keyboard opens on the address field shortly after start.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.LoginCommon;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.manager.LoginHandler;
import com.zalvono.sylib.switchaccount.login.manager.ProgressDialogManager;
import com.zalvono.sylib.switchaccount.login.manager.SwitchAccountManager;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.ReLoginCallBack;
import com.zalvono.sylib.switchaccount.login.ui.widget.RightDrawableOnTouchListener;
import com.zalvono.sylib.switchaccount.login.util.ActivityUtil;
import com.zalvono.sylib.switchaccount.login.util.DialogUtil;
import com.zalvono.sylib.switchaccount.login.util.KeyboardUtil;
import com.zalvono.sylib.switchaccount.login.util.LoginErrorUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

public abstract class AbstractNewConnectionActivity extends AppCompatActivity implements SwitchAccountManager.CallBack, ReLoginCallBack {

    /**
     * Milliseconds that fillData waits before opening the keyboard on the address field.
     */
    private static final int DELAY = 100;

    protected EditText mAddressText;
    protected EditText mAccountText;
    protected EditText mPasswordText;
    protected CheckBox mHttpsBox;
    protected ProgressDialogManager mProgressDialogManager;

    private SwitchAccountManager mSwitchAccountManager;
    /**
     * Optional subclass listener, called after the manager has been released when the progress
     * dialog is cancelled.
     */
    private DialogInterface.OnCancelListener mDialogCancelListener;
    private LoginHandler mHandler;

    protected HistoryRecord mHistoryRecord;

    public int getLoginInputFieldResourceId() {
        return R.layout.template_new_connection_login_input;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mSwitchAccountManager = new SwitchAccountManager(this, this);
        mProgressDialogManager = new ProgressDialogManager(this);
        // The handler receives this activity and is later passed to LoginErrorUtil.showError in
        // onFail.
        mHandler = new LoginHandler(this);

        initProgressDialogCancelListener();

        initView();
        fillData();
    }

    private void initProgressDialogCancelListener() {
        mProgressDialogManager.setProgressDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled dialog first releases the connection manager, then lets the subclass
                // listener react.
                if (mSwitchAccountManager != null) {
                    mSwitchAccountManager.release();
                }
                if (mDialogCancelListener != null) {
                    mDialogCancelListener.onCancel(dialog);
                }
            }
        });
    }

    protected void setProgressDialogCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mDialogCancelListener = cancelListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are released here because they live as long as this activity.
        if (mProgressDialogManager != null) {
            mProgressDialogManager.release();
        }
        if (mSwitchAccountManager != null) {
            mSwitchAccountManager.release();
        }
    }

    /**
     * Address and account are trimmed and the password is not. Validation is left to the overload,
     * which onReLogin also calls.
     */
    private void onClickLogin() {
        String address = mAddressText.getText().toString().trim();
        String account = mAccountText.getText().toString().trim();
        String password = mPasswordText.getText().toString();
        boolean isHttpsChecked = mHttpsBox.isChecked();
        String synoService = LoginCommon.getSynoService(getPackageName());

        onClickLogin(new HistoryRecord(address, account, password, isHttpsChecked, synoService));
    }

    /**
     * Protected entry point for subclasses and for onReLogin. It returns silently on an empty
     * address or account, and shows the invalid-URL dialog when the manager derives no candidate
     * URL from the input.
     */
    protected void onClickLogin(HistoryRecord inputHistoryRecord) {
        if (TextUtils.isEmpty(inputHistoryRecord.getUserInputAddress()) || TextUtils.isEmpty(inputHistoryRecord.getAccount())) {
            return;
        }

        if (mSwitchAccountManager.getPossibleUrlList(inputHistoryRecord).size() == 0) {
            DialogUtil.showInValidUrlDialog(this);
            return;
        }
        // Stored only after validation passes, so rejected input leaves the earlier record in
        // place for a retry.
        mHistoryRecord = inputHistoryRecord;

        CertificateStorageManager.setIsLegalCertificate(true);

        // The dialog is shown before the request starts. onCancel and onFail are where it gets
        // hidden again.
        mProgressDialogManager.showProgressDialog();
        mSwitchAccountManager.createNewConnection(mHistoryRecord);
    }

    /*
     * Implement SwitchAccountManager.CallBack
     */
    @Override
    public void onCancel() {
        // Clearing the record makes any later onReLogin do nothing for a cancelled attempt.
        mHistoryRecord = null;
        mProgressDialogManager.hideProgressDialog();
    }

    @Override
    public void onFail(Throwable throwable, boolean isOTP) {
        mProgressDialogManager.hideProgressDialog();
        LoginErrorUtil.showError(this, throwable, isOTP, false, mHandler, mHistoryRecord, getActivityCallBack().getCertificateManageActivityClass(), getActivityCallBack().getNewConnectionActivityClass());
    }

    @Override
    public void doShowCurrentIsLeavedAlertDialog() {
        // The progress dialog manager is released here, not just hidden, before the alert is
        // shown.
        mProgressDialogManager.release();

        ActivityUtil.showCurrentIsLeavedAlertDialog(this, getActivityCallBack().getHistoryLoginActivityClass(), getActivityCallBack().getLoginActivityClass());
    }

    /*
     * Implement ReLoginCallBack
     */
    @Override
    public void onReLogin() {
        // The record is null before any valid attempt and after a cancel; in those cases no retry
        // happens.
        if (mHistoryRecord != null) {
            onClickLogin(mHistoryRecord);
        }
    }

    /*
     * Initialization of UI
     */

    private void initView() {
        setContentView(R.layout.template_new_connection_login);

        // Inflating with the container as root attaches the input layout to it. A custom input
        // layout must still define the login_field_* ids looked up below.
        ViewGroup inputFieldContainer = findViewById(com.zalvono.uiguideline.R.id.login_field_container);
        if (inputFieldContainer != null) {
            LayoutInflater.from(getBaseContext()).inflate(getLoginInputFieldResourceId(), inputFieldContainer);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                View rootView = v.getRootView();
                // A down event and an up event are both sent, as for a full hardware back press,
                // so the toolbar arrow follows the normal back path.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin();
            }
        });

        mAddressText = findViewById(R.id.login_field_address);
        mAccountText = findViewById(R.id.login_field_account);
        mPasswordText = findViewById(R.id.login_field_password);

        // Touching a field's right-hand drawable empties that field.
        mAddressText.setOnTouchListener(getViewTouchListener(mAddressText));
        mAccountText.setOnTouchListener(getViewTouchListener(mAccountText));
        mPasswordText.setOnTouchListener(getViewTouchListener(mPasswordText));

        mHttpsBox = findViewById(R.id.login_field_https_checkbox);
        // HTTPS defaults to on; fillData overrides it only when the "isHttps" extra is present.
        mHttpsBox.setChecked(true);

        mAddressText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                SynoURL.handleAddressUnfocus(mAddressText, mHttpsBox);
            }
        });
    }

    private View.OnTouchListener getViewTouchListener(final TextView textView) {
        return new RightDrawableOnTouchListener(textView) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                // Clears the text and removes focus from the field.
                textView.setText("");
                textView.clearFocus();
                return false;
            }
        };
    }

    private void fillData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their layout defaults, and only the delayed keyboard is
        // scheduled.
        if (bundle == null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(mAddressText);
                }
            }, DELAY);
            return;
        }

        if (bundle.containsKey("isHttps")) {
            mHttpsBox.setChecked(bundle.getBoolean("isHttps"));
        }

        // Empty strings are skipped, so a blank extra leaves the field as it is. For example,
        // "password" set to "" changes nothing.
        if (bundle.containsKey("password") && !TextUtils.isEmpty(bundle.getString("password"))) {
            mPasswordText.setText(bundle.getString("password"));
        }

        if (bundle.containsKey("account") && !TextUtils.isEmpty(bundle.getString("account"))) {
            mAccountText.setText(bundle.getString("account"));
        }

        if (bundle.containsKey("address") && !TextUtils.isEmpty(bundle.getString("address"))) {
            mAddressText.setText(bundle.getString("address"));
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard goes to the address field even when it was filled in from the
                // extras.
                KeyboardUtil.showKeyboard(mAddressText);
            }
        }, DELAY);
    }

    /**
     * Lets subclasses reach the manager built in onCreate; it is null before onCreate runs.
     */
    protected SwitchAccountManager getSwitchAccountManager() {
        return mSwitchAccountManager;
    }

}
