/*
 * Receives history broadcasts, reads the action and its string extras, and passes each one to an
 * abstract hook that a subclass implements. Full lists and single records arrive as JSON and are
 * parsed with Gson. A missing required extra returns early, and malformed JSON only prints its
 * stack trace, so no hook runs. For a delete, whether CookieManager has saved cookie data for the
 * record decides between the with-connection and without-connection hooks. Actions other than the
 * four constants are logged and then ignored.
 */
package com.zalvono.sylib.switchaccount.history.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.history.model.ShareHistoryDataList;
import com.zalvono.sylib.switchaccount.login.data.CookieData;
import com.zalvono.sylib.switchaccount.login.manager.CookieManager;

public abstract class AbstractHistoryEventReceiver extends BroadcastReceiver {

    private static final String TAG = AbstractHistoryEventReceiver.class.getSimpleName();

    public static final String ACTION_SEND_ALL = "com.zalvono.switchaccount.SEND_ALL";
    public static final String ACTION_REQUEST_ALL = "com.zalvono.switchaccount.REQUEST_ALL";
    public static final String ACTION_ADD_OR_UPDATE = "com.zalvono.switchaccount.ADD_OR_UPDATE";
    public static final String ACTION_DELETE_ONE = "com.zalvono.switchaccount.DELETE_ONE";
    public static final String KEY_HISTORY_RECORD = "com.zalvono.switchaccount.HISTORY_RECORD";
    public static final String KEY_HISTORY_ALL_RECORD = "com.zalvono.switchaccount.ALL_RECORD";
    public static final String KEY_SYNO_APP = "com.zalvono.switchaccount.SYNO_APP";

    public static final String PERMISSION = "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context, an intent or an action there is nothing to route, so the broadcast is
        // dropped without logging.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Log.d(TAG, intent.getAction());
        switch (intent.getAction()) {
            case ACTION_SEND_ALL: {
                // The send-all payload is a JSON ShareHistoryDataList; without it no hook is
                // called.
                if (intent.getStringExtra(KEY_HISTORY_ALL_RECORD) == null) {
                    return;
                }

                ShareHistoryDataList allRecords;
                Gson gson = new Gson();
                try {
                    allRecords = gson.fromJson(intent.getStringExtra(KEY_HISTORY_ALL_RECORD),
                            ShareHistoryDataList.class);
                    handleSendAll(allRecords);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_REQUEST_ALL: {
                // Request-all carries only the app name, which is passed unparsed to
                // handleRequestAll.
                if (intent.getStringExtra(KEY_SYNO_APP) == null) {
                    return;
                }

                handleRequestAll(intent.getStringExtra(KEY_SYNO_APP));
                break;
            }
            case ACTION_ADD_OR_UPDATE: {
                // Both the app name and the JSON record must be present; if Gson still yields null
                // for the record, that null reaches handleAddOrUpdate unchanged.
                if (intent.getStringExtra(KEY_SYNO_APP) == null ||
                        intent.getStringExtra(KEY_HISTORY_RECORD) == null) {
                    return;
                }

                Gson gson = new Gson();
                String synoApp = String.valueOf(intent.getStringExtra(KEY_SYNO_APP));
                HistoryRecord updateOrAddRecord;
                try {
                    updateOrAddRecord = gson.fromJson(intent.getStringExtra(KEY_HISTORY_RECORD),
                            HistoryRecord.class);
                    handleAddOrUpdate(updateOrAddRecord, synoApp);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_DELETE_ONE: {
                // KEY_SYNO_APP is required here, although the delete path does not read it
                // further.
                if (intent.getStringExtra(KEY_SYNO_APP) == null ||
                        intent.getStringExtra(KEY_HISTORY_RECORD) == null) {
                    return;
                }

                Gson gson = new Gson();
                HistoryRecord deleteRecord;
                try {
                    deleteRecord = gson.fromJson(intent.getStringExtra(KEY_HISTORY_RECORD),
                            HistoryRecord.class);

                    // Looks up stored cookies by the record's address, account and HTTPS flag; a
                    // null record skips the lookup and goes to the without-connection hook.
                    CookieData cookieData = deleteRecord == null ? null
                            : CookieManager.getInstance(context).getCookieData(deleteRecord);
                    // Saved cookie data means stored cookies and a session ID exist for this
                    // record, so the subclass can act through that session; otherwise it must act
                    // without one.
                    if (cookieData != null) {
                        handleDeleteOneWithConnection(deleteRecord);
                    } else {
                        handleDeleteOneWithoutConnection(deleteRecord);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Receives the Gson result, which may be null if parsing yields nothing.
     */
    public abstract void handleSendAll(ShareHistoryDataList allRecords);

    public abstract void handleRequestAll(String synoApp);

    public abstract void handleAddOrUpdate(HistoryRecord updateOrAddRecord, String synoApp);

    public abstract void handleDeleteOneWithConnection(HistoryRecord deleteRecord);

    public abstract void handleDeleteOneWithoutConnection(HistoryRecord deleteRecord);


    /**
     * Callbacks that mirror the four actions; unlike handleAddOrUpdate, onReceiveAddOrUpdate
     * carries no app name.
     */
    public interface HistoryEventListener {
        void onReceiveSendAll(ShareHistoryDataList allRecords);

        void onReceiveRequestAll(String synoApp);

        void onReceiveAddOrUpdate(HistoryRecord updateOrAddRecord);

        void onReceiveDeleteOne(HistoryRecord deleteRecord);
    }
}
