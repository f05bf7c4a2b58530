/*
 * Base for login screens that start a new connection from a history record through
 * RecoverConnectionManager, showing a progress dialog until the manager reports back through
 * onCancel or onFail. The last record tried is kept for error reporting and for onReLogin. Leaving
 * by back takes two presses within two seconds; the second finishes the activity's task affinity
 * and kills the process.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.manager.LoginHandler;
import com.zalvono.sylib.switchaccount.login.manager.ProgressDialogManager;
import com.zalvono.sylib.switchaccount.login.manager.RecoverConnectionManager;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.ReLoginCallBack;
import com.zalvono.sylib.switchaccount.login.util.DialogUtil;
import com.zalvono.sylib.switchaccount.login.util.LoginErrorUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;

import java.lang.ref.WeakReference;

public abstract class AbstractBaseLoginActivity extends AppCompatActivity implements RecoverConnectionManager.CallBack,
		ReLoginCallBack {

	protected HistoryRecord mHistoryRecord;
	protected ProgressDialogManager mProgressDialogManager;

	private RecoverConnectionManager mRecoverConnectionManager;

	private DialogInterface.OnCancelListener mDialogCancelListener;
	private LoginHandler mHandler;

	/**
	 * True for the two seconds after a first back press; DelayExitHandler resets it.
	 */
	private boolean backPressed = false;
	private DelayExitHandler mDelayExitHandler;

	// ----- abstract method -----
	public abstract boolean canEditConnectionIfLoginFail();

	protected void setProgressDialogCancelListener(DialogInterface.OnCancelListener dialogCancelListener) {
		mDialogCancelListener = dialogCancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecoverConnectionManager = new RecoverConnectionManager(this, this);
		initProgressDialog();
		mHandler = new LoginHandler(this);
		mDelayExitHandler = new DelayExitHandler(this);
		// Registered after initProgressDialog, because the listener is set on the manager that
		// method creates.
		initProgressDialogCancelListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialogManager != null) {
			mProgressDialogManager.release();
		}
		if (mDelayExitHandler != null) {
			// Drops a pending flag reset so nothing is delivered to the handler after the activity
			// is gone.
			mDelayExitHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initProgressDialog() {
		mProgressDialogManager = new ProgressDialogManager(this);
	}

	/**
	 * Only address and account are required, and a null password does not block the attempt. If
	 * either is empty, the method returns without any message.
	 */
	protected void onClickLogin(HistoryRecord record) {
		boolean shouldLogin = !TextUtils.isEmpty(record.getUserInputAddress())
				&& !TextUtils.isEmpty(record.getAccount());
		if (!shouldLogin) {
			return;
		}

		// With no candidate URLs the user sees an invalid-address dialog, and mHistoryRecord keeps
		// its previous value.
		if (mRecoverConnectionManager.getPossibleUrlList(record).size() == 0) {
			DialogUtil.showInValidUrlDialog(this);
			return;
		}

		// Stored before connecting so that onFail and onReLogin refer to this record.
		mHistoryRecord = record;
		CertificateStorageManager.setIsLegalCertificate(true);
		mProgressDialogManager.showProgressDialog();
		mRecoverConnectionManager.createNewConnection(record);
	}

	@Override
	public void onCancel() {
		mHistoryRecord = null;
		mProgressDialogManager.hideProgressDialog();
	}

	@Override
	public void onFail(Throwable error, boolean isCommonError) {
		//show failed message if cannot login successfully
		mProgressDialogManager.hideProgressDialog();
		// The subclass decides, through canEditConnectionIfLoginFail(), which value the error
		// display receives for the editing flag.
		LoginErrorUtil.showError(this,
				error,
				isCommonError,
				canEditConnectionIfLoginFail(),
				mHandler,
				mHistoryRecord,
				getActivityCallBack().getCertificateManageActivityClass(),
				getActivityCallBack().getNewConnectionActivityClass());
	}

	private void initProgressDialogCancelListener() {
		mProgressDialogManager.setProgressDialogCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressDialogCanceled(dialog);
			}
		});
	}

	/**
	 * Releases the recovery manager before forwarding the cancel to the optional subclass
	 * listener.
	 */
	protected void onProgressDialogCanceled(DialogInterface dialog) {
		if (mRecoverConnectionManager != null) {
			mRecoverConnectionManager.release();
		}
		if (mDialogCancelListener != null) {
			mDialogCancelListener.onCancel(dialog);
		}
	}

	// ==========RecoverConnection ===============

	@Override
	public void onReLogin() {
		if (mHistoryRecord != null) {
			onClickLogin(mHistoryRecord);
		}
	}

	@Override
	public void onBackPressed() {
		// A press at 0 s shows the toast and posts a reset for 2 s later. A second press at 1.5 s
		// exits, while a press at 2.5 s finds the flag cleared and shows the toast again.
		if (backPressed) {
			ActivityCompat.finishAffinity(this);
			Process.killProcess(Process.myPid());
		} else {
			Toast.makeText(this, R.string.check_to_leave_toast, Toast.LENGTH_SHORT).show();
			if (mDelayExitHandler != null) {
				mDelayExitHandler.sendEmptyMessageDelayed(0, 2000);
			}
			backPressed = true;
		}
	}

	public void setBackPressed(boolean pressed) {
		backPressed = pressed;
	}

	/**
	 * Static and holding the activity weakly, so a pending message does not keep a finished
	 * activity alive. If the activity has been collected, the message is ignored.
	 */
	private static class DelayExitHandler extends Handler {
		private WeakReference<AbstractBaseLoginActivity> mActivity;

		DelayExitHandler(AbstractBaseLoginActivity activity) {
			this.mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AbstractBaseLoginActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			activity.setBackPressed(false);
		}
	}
}
