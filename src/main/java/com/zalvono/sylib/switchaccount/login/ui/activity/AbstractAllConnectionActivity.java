/*
 * Shows the user's saved connections in two lists and lets them reopen or remove one. On each
 * onStart, getAllHistories rebuilds both lists from the shared history store: the current login
 * and every record with saved cookie data go in the upper list, and records without cookie data go
 * in the lower list. Tapping a record either sends the user to the new-connection screen or starts
 * recovery through the SwitchAccountManager, whose outcome comes back through onCancel, onFail and
 * the alert callback. Removal is confirmed in a dialog, logs out where cookie data exists, then
 * drops the record from its list, the cookie store and the history database.
 */
package com.zalvono.sylib.switchaccount.login.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.ShareHistoryManager;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecordWrapper;
import com.zalvono.sylib.switchaccount.login.data.CookieData;
import com.zalvono.sylib.switchaccount.login.manager.CookieManager;
import com.zalvono.sylib.switchaccount.login.manager.LoginHandler;
import com.zalvono.sylib.switchaccount.login.manager.ProgressDialogManager;
import com.zalvono.sylib.switchaccount.login.manager.RecoverConnectionManager;
import com.zalvono.sylib.switchaccount.login.manager.SwitchAccountManager;
import com.zalvono.sylib.switchaccount.login.ui.adapter.AllConnectionAdapter;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.FlowController;
import com.zalvono.sylib.switchaccount.login.ui.interfaces.ReLoginCallBack;
import com.zalvono.sylib.switchaccount.login.ui.widget.DividerItemDecoration;
import com.zalvono.sylib.switchaccount.login.util.ActivityUtil;
import com.zalvono.sylib.switchaccount.login.util.KeyboardUtil;
import com.zalvono.sylib.switchaccount.login.util.LoginErrorUtil;
import com.zalvono.sylib.switchaccount.login.util.LogoutUtil;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.utilities.util.AvatarColorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public abstract class AbstractAllConnectionActivity extends AppCompatActivity implements
		AllConnectionAdapter.Callbacks,
		SwitchAccountManager.CallBack,
		ReLoginCallBack {

	/**
	 * The upper list holds the current login plus records with saved cookie data, and the lower
	 * list holds records without it. Both adapters are replaced on every onStart, so no reference
	 * to them survives that call.
	 */
	private AllConnectionAdapter mCurrentConnectionsAdapter;
	private AllConnectionAdapter mOtherConnectionsAdapter;

	protected RecyclerView mCurrentConnectionsRecycleView;
	protected RecyclerView mOtherConnectionsRecyclerView;
	protected TextView mCurrentConnectionsTitle;
	protected TextView mOtherConnectionsTitle;
	protected TextView mOtherConnectionDescribe;
	protected ProgressDialogManager mProgressDialogManager;
	/**
	 * Record from the last tap. onFail reports errors against it, onReLogin retries it, and
	 * onCancel clears it.
	 */
	protected HistoryRecord mHistoryRecord;

	/**
	 * Optional extra listener, called after the switch manager has been released when the user
	 * cancels the progress dialog.
	 */
	private DialogInterface.OnCancelListener mDialogCancelListener;

	private LoginHandler mHandler;
	private ShareHistoryManager mShareHistoryManager;
	private SwitchAccountManager mSwitchAccountManager;

	// ----- abstract method -----
	public abstract void doTaskBeforeRemoveCurrent(@NonNull FlowController callBack);

	/**
	 * Avatar color for the current login's row; other rows with cookie data take theirs from
	 * getRecordAvatarColor.
	 */
	public abstract int getCurrentRecordColor();

	/**
	 * Badge count used only for rows in the upper list; rows without cookie data always get 0 and
	 * never reach this method.
	 */
	protected int getRecordBadgeNumber(HistoryRecord record) {
		return 0;
	}

	protected int getRecordAvatarColor(HistoryRecord record){
		return AvatarColorUtil.getAvatarColor(record.getAccount(), this);
	}

	protected void setProgressDialogCancelListener(DialogInterface.OnCancelListener dialogCancelListener) {
		mDialogCancelListener = dialogCancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new LoginHandler(this);
		mSwitchAccountManager = new SwitchAccountManager(this, this);
		mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext());
		mCurrentConnectionsAdapter = new AllConnectionAdapter(this);
		mOtherConnectionsAdapter = new AllConnectionAdapter(this);
		initProgressDialog();
		// initView attaches the adapters created above, so they must exist before it runs;
		// getAllHistories later swaps them for fresh ones.
		initView();
	}

	private void initProgressDialog() {
		mProgressDialogManager = new ProgressDialogManager(this);
		mProgressDialogManager.setProgressDialogCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressDialogCanceled(dialog);
			}
		});
	}

	/**
	 * Releases the switch manager before forwarding the cancel to the listener registered through
	 * setProgressDialogCancelListener, if there is one.
	 */
	protected void onProgressDialogCanceled(DialogInterface dialog) {
		if (getSwitchAccountManager() != null) {
			getSwitchAccountManager().release();
		}
		if (mDialogCancelListener != null) {
			mDialogCancelListener.onCancel(dialog);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds both lists whenever the screen becomes visible, so records added or removed on
		// other screens appear on return.
		getAllHistories();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSwitchAccountManager().release();
		mProgressDialogManager.release();
	}

	@Override
	public void onClickHistoryLogin(HistoryRecord record) {
		mHistoryRecord = record;

		// An empty password string still counts as usable. Only a null password, or an empty
		// address or account, sends the user to the new-connection screen with this record instead
		// of attempting recovery.
		boolean shouldRelogin = TextUtils.isEmpty(record.getUserInputAddress())
				|| TextUtils.isEmpty(record.getAccount())
				|| record.getPassword() == null;
		if (shouldRelogin) {
			ActivityUtil.navigateToNewConnectionActivity(this, record, getActivityCallBack().getNewConnectionActivityClass());
			return;
		}

		// Resets the shared certificate flag to true before each attempt, then shows progress
		// until one of the result callbacks hides it.
		CertificateStorageManager.setIsLegalCertificate(true);
		mProgressDialogManager.showProgressDialog();
		getSwitchAccountManager().recoverConnection(record);
	}

	@Override
	public void onCancel() {
		// With the record cleared, a later onReLogin does nothing until the user taps a record
		// again.
		mHistoryRecord = null;
		mProgressDialogManager.hideProgressDialog();
	}

	@Override
	public void onFail(Throwable error, boolean isCommonError) {
		//show failed message if cannot login successfully
		mProgressDialogManager.hideProgressDialog();
		// Passes true in the slot where the login screen passes canEditConnectionIfLoginFail(),
		// and hands over the last tapped record for the error flow.
		LoginErrorUtil.showError(this,
				error,
				isCommonError,
				true,
				mHandler,
				mHistoryRecord,
				getActivityCallBack().getCertificateManageActivityClass(),
				getActivityCallBack().getNewConnectionActivityClass());
	}

	@Override
	public void doShowCurrentIsLeavedAlertDialog() {
		// Releases the progress dialog manager before showing the alert that leads to the
		// history-login or login screen.
		mProgressDialogManager.release();
		ActivityUtil.showCurrentIsLeavedAlertDialog(this,
				getActivityCallBack().getHistoryLoginActivityClass(),
				getActivityCallBack().getLoginActivityClass());
	}

	// ==========RecoverConnection ===============

	@Override
	public void onReLogin() {
		// Replays the last tapped record through the same checks as a fresh tap.
		if (mHistoryRecord != null) {
			onClickHistoryLogin(mHistoryRecord);
		}
	}

	// ==========RemoveConnection ================

	@Override
	public void onClickCurrentRemove(HistoryRecord currentRecord) {
		// The passed record is not used; removeCurrent looks up the current record again once the
		// user confirms.
		showConfirmRemoveCurrentAlertDialog();
	}

	private void showConfirmRemoveCurrentAlertDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_remove_connection_title)
				.setMessage(R.string.str_remove_connection_desc)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeCurrent();
					}
				})
				.setNegativeButton(R.string.str_cancel, null)
				.setCancelable(false)
				.show();
	}

	/**
	 * Returns quietly when there is no current login data or no history entry for it, without
	 * showing any dialog.
	 */
	private void removeCurrent() {
		if (getCurrentLoginData() == null) {
			return;
		}

		final HistoryRecord currentRecord = mShareHistoryManager.getHistory(getCurrentLoginData());
		if (currentRecord == null) {
			return;
		}

		// The base URL and cookie jar are captured now, before control passes to the subclass, so
		// the logout targets the session that was current when the user confirmed.
		final HttpUrl baseUrl = getCurrentLoginData().getBaseUrl();
		final CookieJar cookieJar = getSwitchAccountManager().getCookieJar();

		mProgressDialogManager.showLogoutProgressDialog();
		// The subclass must eventually call proceed or cancel, because the logout dialog shown
		// above is hidden only on those paths.
		doTaskBeforeRemoveCurrent(new FlowController() {
			@Override
			public void proceed() {
				logoutCurrent(cookieJar, currentRecord, baseUrl);
			}

			@Override
			public void cancel() {
				mProgressDialogManager.hideLogoutProgressDialog();
			}
		});
	}

	private void logoutCurrent(CookieJar cookieJar, final HistoryRecord currentRecord, HttpUrl baseUrl) {
		LogoutUtil.doLogout(cookieJar, baseUrl, getApplicationContext(), new RecoverConnectionManager.LogoutCallBack() {
			@Override
			public void onLogoutFinish() {
				onHandleLogoutFinish(currentRecord, true);
			}
		});
	}

	/**
	 * Finish step shared by both removal paths. isCurrent is true only when called from
	 * logoutCurrent, and only then does the user leave this screen, since the active session has
	 * ended.
	 */
	public void onHandleLogoutFinish(HistoryRecord currentRecord, boolean isCurrent) {
		mProgressDialogManager.hideProgressDialog();
		mProgressDialogManager.hideLogoutProgressDialog();
		// The hook runs before removeRecord, so it still sees the record's cookie data and
		// database entry.
		onHistoryRemovedAfterLogout(currentRecord);
		removeRecord(currentRecord);
		if (isCurrent) {
			ActivityUtil.navigateWhenLogout(this,
					getActivityCallBack().getHistoryLoginActivityClass(),
					getActivityCallBack().getLoginActivityClass());
		}
	}

	@Override
	public void onClickHistoryRemove(final HistoryRecord historyRecord) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_remove_connection_title)
				.setMessage(R.string.str_remove_connection_desc)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeHistory(historyRecord);
					}
				})
				.setNegativeButton(R.string.str_cancel, null)
				.setCancelable(false)
				.show();
	}

	private void removeHistory(final HistoryRecord record) {
		Context context = getApplicationContext();
		// Cookie data marks a recoverable record; without it there is no session to log out on the
		// server.
		CookieData cookieData = CookieManager.getInstance(context).getCookieData(record);
		if (cookieData == null) {
			//if the history don't have cookie data, remove the history directly.
			onHandleLogoutFinish(record, false);
			return;
		}

		LogoutUtil.doLogout(cookieData, context, new RecoverConnectionManager.LogoutCallBack() {
			@Override
			public void onLogoutFinish() {
				onHandleLogoutFinish(record, false);
			}
		});
	}

	/**
	 * Ignores a null record. The list is chosen by whether cookie data exists, so that check must
	 * come before removeCookieData below, or every record would be taken from the lower list.
	 */
	private void removeRecord(HistoryRecord record) {
		if (record == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance(getApplicationContext());
		if (cookieManager.getCookieData(record) != null) {
			//with cookie data, remove from current connections
			mCurrentConnectionsAdapter.remove(record);
			updateCurrentConnectionsTitle();
		} else {
			//without cookie data, remove from other connections
			mOtherConnectionsAdapter.remove(record);
			updateOtherConnectionsTitle();
		}
		cookieManager.removeCookieData(record);

		//remove from db
		mShareHistoryManager.deleteHistory(record);
	}

	/**
	 * Hides the upper title once its last row is removed; the recycler view's own visibility is
	 * only reset by the next rebuild.
	 */
	private void updateCurrentConnectionsTitle() {
		if (mCurrentConnectionsAdapter.getItemCount() == 0) {
			mCurrentConnectionsTitle.setVisibility(View.GONE);
		} else {
			mCurrentConnectionsTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same for the lower list, which also has a description line to hide or show.
	 */
	private void updateOtherConnectionsTitle() {
		if (mOtherConnectionsAdapter.getItemCount() == 0) {
			mOtherConnectionsTitle.setVisibility(View.GONE);
			mOtherConnectionDescribe.setVisibility(View.GONE);
		} else {
			mOtherConnectionsTitle.setVisibility(View.VISIBLE);
			mOtherConnectionDescribe.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hook called from onHandleLogoutFinish for both current and other records, before their
	 * cookie data and database entry are deleted.
	 */
	protected void onHistoryRemovedAfterLogout(HistoryRecord historyRecord) {
		// extra actions that you want to do when the history is removed after you logout.
		// by default, do nothing.
	}

	private void initView() {
		setContentView(R.layout.activity_all_connection_sa);

		// All views below are looked up from the window's root view after setContentView has
		// inflated the layout.
		View rootView = getWindow().getDecorView().getRootView();
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View rootView = view.getRootView();
				// Sends a full back-key press, down then up, so the toolbar's navigation icon acts
				// like the hardware back key.
				rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

		KeyboardUtil.hideKeyboard(rootView);

		mCurrentConnectionsTitle = rootView.findViewById(R.id.current_connections_title);
		mCurrentConnectionsRecycleView = rootView.findViewById(R.id.current_connections_recycler_view);
		mCurrentConnectionsRecycleView.setAdapter(mCurrentConnectionsAdapter);
		DividerItemDecoration decoration = new DividerItemDecoration(rootView.getContext(), R.drawable.divider);
		mCurrentConnectionsRecycleView.addItemDecoration(decoration);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		mCurrentConnectionsRecycleView.setLayoutManager(linearLayoutManager);

		mOtherConnectionsTitle = rootView.findViewById(R.id.other_connection_title);
		mOtherConnectionsRecyclerView = rootView.findViewById(R.id.other_connections_recycler_view);
		mOtherConnectionsRecyclerView.setAdapter(mOtherConnectionsAdapter);
		DividerItemDecoration decoration2 = new DividerItemDecoration(rootView.getContext(), R.drawable.divider);
		mOtherConnectionsRecyclerView.addItemDecoration(decoration2);
		LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
		mOtherConnectionsRecyclerView.setLayoutManager(linearLayoutManager2);

		// Inside the anonymous listeners below, this refers to the listener, so the activity is
		// captured here.
		final AbstractAllConnectionActivity activity = this;
		rootView.findViewById(R.id.add_connection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes no record, unlike the path in onClickHistoryLogin that hands over the
				// tapped record.
				ActivityUtil.navigateToNewConnectionActivity(activity, (HistoryRecord) null, getActivityCallBack().getNewConnectionActivityClass());
			}
		});

		rootView.findViewById(R.id.lan_connection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtil.navigateToProfileActivity(activity, getActivityCallBack().getProfileActivityClass());
			}
		});

		mOtherConnectionDescribe = rootView.findViewById(R.id.other_connection_describe);
	}

	private void getAllHistories() {
		// New adapters on each call mean the lists show only what this pass adds, never rows from
		// an earlier onStart.
		mCurrentConnectionsAdapter = new AllConnectionAdapter(this);
		mCurrentConnectionsRecycleView.setAdapter(mCurrentConnectionsAdapter);
		mOtherConnectionsAdapter = new AllConnectionAdapter(this);
		mOtherConnectionsRecyclerView.setAdapter(mOtherConnectionsAdapter);
		List<HistoryRecordWrapper> currentConnectionList = new ArrayList<>();
		List<HistoryRecordWrapper> otherConnectionList = new ArrayList<>();

		CookieManager cookieManager = CookieManager.getInstance(getApplicationContext());

		List<HistoryRecord> historyRecordList = mShareHistoryManager.getAllHistory();

		// currently login to
		HistoryRecord currentLoginHistoryRecord = mShareHistoryManager.getHistory(getCurrentLoginData());
		// The current login's record, if any, goes first, marked as current and colored by
		// getCurrentRecordColor.
		if (currentLoginHistoryRecord != null) {
			int number = getRecordBadgeNumber(currentLoginHistoryRecord);
			int recordAvatarColor = getCurrentRecordColor();
			HistoryRecordWrapper record = new HistoryRecordWrapper(currentLoginHistoryRecord, number, true, recordAvatarColor);
			currentConnectionList.add(record);

			// Removed from the full list so the loop below does not add it a second time. For
			// example, histories A (current), B (with cookie data) and C (without) give an upper
			// list [A, B] and a lower list [C].
			historyRecordList.remove(currentLoginHistoryRecord);
		}

		// recoverable
		for (HistoryRecord history : historyRecordList) {
			if (cookieManager.getCookieData(history) != null) {
				int number = getRecordBadgeNumber(history);
				int recordAvatarColor = getRecordAvatarColor(history);
				HistoryRecordWrapper record = new HistoryRecordWrapper(history, number, false, recordAvatarColor);
				currentConnectionList.add(record);
			} else {
				// Rows without cookie data share one fixed color and a badge of 0, and
				// getRecordBadgeNumber is not asked for them.
				int recordAvatarColor = getApplicationContext().getResources().getColor(R.color.avatarColorUnable);
				HistoryRecordWrapper record = new HistoryRecordWrapper(history, 0, false, recordAvatarColor);
				otherConnectionList.add(record);
			}
		}

		// An empty section hides its title and recycler view, and for the lower list its
		// description as well.
		if (currentConnectionList.size() == 0) {
			mCurrentConnectionsTitle.setVisibility(View.GONE);
			mCurrentConnectionsRecycleView.setVisibility(View.GONE);
		} else {
			mCurrentConnectionsTitle.setVisibility(View.VISIBLE);
			mCurrentConnectionsRecycleView.setVisibility(View.VISIBLE);
			mCurrentConnectionsAdapter.addAll(currentConnectionList);
		}

		if (otherConnectionList.size() == 0) {
			mOtherConnectionsTitle.setVisibility(View.GONE);
			mOtherConnectionsRecyclerView.setVisibility(View.GONE);
			mOtherConnectionDescribe.setVisibility(View.GONE);
		} else {
			mOtherConnectionsTitle.setVisibility(View.VISIBLE);
			mOtherConnectionsRecyclerView.setVisibility(View.VISIBLE);
			mOtherConnectionDescribe.setVisibility(View.VISIBLE);
			mOtherConnectionsAdapter.addAll(otherConnectionList);
		}
	}

	/**
	 * Every internal use of the manager goes through this getter, so an override changes which
	 * manager recovers connections, supplies the cookie jar and is released.
	 */
	protected SwitchAccountManager getSwitchAccountManager() {
		return mSwitchAccountManager;
	}
}
