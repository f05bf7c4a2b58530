/*
 * Gives one process-wide entry point to the shared login history. It is a lazily created singleton
 * that forwards each call to the HistoryOperation obtained from DistributeSyncStorage. It adds
 * null guards, and the read and write calls synchronize on the manager. Two results are worked out
 * here rather than in storage: a recommended record, which is the first one with a saved password,
 * and a membership test over the full list.
 */
package com.zalvono.sylib.switchaccount.history;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalvono.sylib.switchaccount.history.model.ConnectionInfoProvider;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;

import java.util.List;

public class ShareHistoryManager {

    private static ShareHistoryManager sInstance;
    private HistoryOperation mHistoryOperationImpl;

    /**
     * Only the Context passed on the very first getInstance call reaches the storage. Contexts
     * from later callers are ignored.
     */
    private ShareHistoryManager(Context context) {
        mHistoryOperationImpl = DistributeSyncStorage.getInstance(context);
    }

    public static synchronized ShareHistoryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareHistoryManager(context);
        }

        return sInstance;
    }

    /**
     * Unlike the other storage calls, this one is not synchronized on the manager.
     */
    public void queryHistoryFromSynoApps(HistoryQueryListener listener) {
        mHistoryOperationImpl.queryHistoryFromSynoApps(listener);
    }

    public synchronized List<HistoryRecord> getAllHistory() {
        return mHistoryOperationImpl.getAllHistory();
    }

    public synchronized void saveHistory(HistoryRecord history) {
        if (history == null) {
            return;
        }
        mHistoryOperationImpl.saveHistory(history);
    }

    public synchronized void saveAllHistory(List<HistoryRecord> historyList) {
        if (historyList == null) {
            return;
        }
        mHistoryOperationImpl.saveAllHistory(historyList);
    }

    public synchronized void deleteHistory(HistoryRecord history) {
        if (history == null) {
            return;
        }
        mHistoryOperationImpl.deleteHistory(history);
    }

    /**
     * Returns null only when the history is empty. It scans in list order and returns the first
     * non-null record with a non-empty password. If none has one, it falls back to element 0,
     * which may itself be null. For example, [A(no password), B(password), C(password)] gives B.
     */
    @Nullable
    public HistoryRecord getRecommendHistory() {
        List<HistoryRecord> records = getAllHistory();

        if (records.size() == 0) {
            return null;
        }

        HistoryRecord recommendHistory = records.get(0);

        for (HistoryRecord record : records) {
            if ((record != null) && !TextUtils.isEmpty(record.getPassword())) {
                recommendHistory = record;
                break;
            }
        }
        return recommendHistory;
    }

    /**
     * A null provider, account or address returns null without calling storage. Otherwise the
     * lookup is keyed by address, account and HTTPS flag.
     */
    @Nullable
    public HistoryRecord getHistory(ConnectionInfoProvider connectionInfoProvider) {
        if (connectionInfoProvider == null || connectionInfoProvider.getAccount() == null ||
                connectionInfoProvider.getUserInputAddress() == null) {
            return null;
        }
        return mHistoryOperationImpl.getHistory(connectionInfoProvider.getUserInputAddress(),
                connectionInfoProvider.getAccount(), connectionInfoProvider.isHttps());
    }

    public HistoryRecord getHistory(int historyID) {
        return mHistoryOperationImpl.getHistory(historyID);
    }

    /**
     * A record with no address or account is never reported as present. Otherwise membership
     * depends on HistoryRecord.equals through List.contains.
     */
    public boolean containHistory(HistoryRecord history) {
        if (history == null || TextUtils.isEmpty(history.getUserInputAddress()) || TextUtils.isEmpty(history.getAccount())) {
            return false;
        }
        return getAllHistory().contains(history);
    }
}
