/*
 * Holds a list of shared login history entries and sorts it by the entries' own ordering after
 * each add, update or delete, and again whenever the list is read. A lookup matches an entry by
 * user input address and account, both compared ignoring case, and by the HTTPS flag. Adding an
 * entry the list already contains overwrites the stored entry's password and service and stamps it
 * with the current time instead of inserting a second copy.
 */
package com.zalvono.sylib.switchaccount.history.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareHistoryDataList {
    private List<ShareHistoryData> mShareHistories = new ArrayList<>();

    public List<ShareHistoryData> getShareHistories() {
        // Sorting on read also orders a list filled without going through add, such as one built
        // by Gson in the history receiver; the caller gets the live list, not a copy.
        Collections.sort(mShareHistories);
        return mShareHistories;
    }

    public ShareHistoryData getShareHistoryData(String url, String account, boolean isHttps) {
        for (ShareHistoryData shareHistoryData : mShareHistories) {
            if (shareHistoryData.getUserInputAddress().equalsIgnoreCase(url) &&
                    shareHistoryData.getAccount().equalsIgnoreCase(account) &&
                    shareHistoryData.isHttps() == isHttps) {
                return shareHistoryData;
            }
        }

        return null;
    }

    public void addOrUpdateHistoryData(ShareHistoryData shareHistoryData) {
        if (shareHistoryData == null) {
            return;
        }

        // contains relies on ShareHistoryData.equals, while the stored entry is then found by
        // case-insensitive address and account plus the HTTPS flag; if that lookup finds nothing,
        // updateHistoryData receives null and changes nothing.
        if (mShareHistories.contains(shareHistoryData)) {
            updateHistoryData(getShareHistoryData(shareHistoryData), shareHistoryData);
        } else {
            mShareHistories.add(shareHistoryData);
        }

        Collections.sort(mShareHistories);
    }

    private void updateHistoryData(ShareHistoryData src, ShareHistoryData target) {
        if (src != null && target != null) {
            // Address, account and HTTPS flag stay as they were, since they are what matched; only
            // the password, service and time stamp change.
            src.setPassword(target.getPassword());
            src.setTimeStamp(System.currentTimeMillis());
            src.setSynoService(target.getSynoService());
        }
    }

    public void deleteHistoryData(ShareHistoryData shareHistoryData) {
        if (shareHistoryData == null) {
            return;
        }

        mShareHistories.remove(shareHistoryData);
        Collections.sort(mShareHistories);
    }

    public void clear() {
        mShareHistories.clear();
    }

    private ShareHistoryData getShareHistoryData(ShareHistoryData shareHistoryData) {
        if (shareHistoryData == null) {
            return null;
        }

        return getShareHistoryData(
                shareHistoryData.getUserInputAddress(),
                shareHistoryData.getAccount(),
                shareHistoryData.isHttps());
    }
}
