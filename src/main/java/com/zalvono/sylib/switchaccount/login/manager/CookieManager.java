/*
 * Keeps one process-wide map from a connection key to CookieData. The map is loaded from
 * SharedPreferences when the singleton is created and rewritten after each change. The key is the
 * hashCode of a HistoryRecord built from user input address, account and HTTPS flag with its other
 * fields null, so saving, removing and looking up must build it the same way to reach the same
 * entry. The map is stored as Gson JSON, encrypted through KsHelper and saved as its encoded
 * string; reading reverses these steps and falls back to an empty map.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;
import com.zalvono.sylib.switchaccount.history.model.ConnectionInfoProvider;
import com.zalvono.sylib.switchaccount.history.model.HistoryRecord;
import com.zalvono.sylib.switchaccount.login.data.CookieData;
import com.zalvono.sylib.switchaccount.login.data.LoginData;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieManager {
    private static final String KEY = "mycookies";
    private static final String PREF_NAME = "synoCookies.pref";
    private static CookieManager sInstance = null;
    private KsHelper mKsHelper;
    private SharedPreferences mPref;
    private Map<Integer, CookieData> mAllCookieData;

    private CookieManager(Context context) {
        // Only the application context is kept, so the singleton does not retain the caller's
        // context.
        Context appContext = context.getApplicationContext();
        mKsHelper = KsHelper.get(appContext);
        mPref = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mAllCookieData = readFromPreference();
    }

    /**
     * synchronized makes concurrent first calls create a single instance; later calls ignore the
     * context passed in.
     */
    public static synchronized CookieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieManager(context);
        }
        return sInstance;
    }

    public void setCookieData(LoginData loginData, CookieJar cookieJar, LoginResponseVo.SidVo sidVo) {
        if (TextUtils.isEmpty(loginData.getAccount()) ||
                TextUtils.isEmpty(loginData.getUserInputAddress()) ||
                loginData.getBaseUrl() == null) {
            return;
        }

        HttpUrl originUrl = loginData.getBaseUrl();
        // For a host that RelayUtil.isQuickConnectId accepts, only the host is replaced, so
        // realUrl.isHttps() equals originUrl.isHttps() and removeCookieData(LoginData) rebuilds
        // the same key from the base URL.
        HttpUrl realUrl = parseRealUrl(originUrl);

        int hashKey = new HistoryRecord(loginData.getUserInputAddress(), loginData.getAccount(),
                null, realUrl.isHttps(), null).hashCode();

        // Cookies are loaded for the resolved URL, the host the requests went to; if there are
        // none, nothing is stored and any existing entry for this key stays in place.
        List<Cookie> cookies = cookieJar.loadForRequest(realUrl);
        if (cookies == null || cookies.isEmpty()) {
            return;
        }

        CookieData cookieData = new CookieData(originUrl, realUrl, cookies, sidVo);
        mAllCookieData.put(hashKey, cookieData);
        saveToPreference();
    }

    public void removeCookieData(HistoryRecord historyRecord) {
        // Preferences are written only when the key existed, so removing an unknown record skips
        // encryption and storage.
        if (mAllCookieData.containsKey(historyRecord.hashCode())) {
            mAllCookieData.remove(historyRecord.hashCode());
            saveToPreference();
        }
    }

    public void removeCookieData(LoginData loginData) {
        boolean isHttps;
        // Prefers the base URL's scheme, matching the flag setCookieData used; LoginData.isHttps()
        // is the fallback when no URL was built.
        if (loginData.getBaseUrl() != null) {
            isHttps = loginData.getBaseUrl().isHttps();
        } else {
            isHttps = loginData.isHttps();
        }

        removeCookieData(new HistoryRecord(loginData.getUserInputAddress(), loginData.getAccount(),
                null, isHttps, null));
    }

    public CookieData getCookieData(ConnectionInfoProvider connInfo) {
        // Without an address or account no key is built, and null is returned, the same result as
        // a missing entry.
        if (TextUtils.isEmpty(connInfo.getUserInputAddress()) ||
                TextUtils.isEmpty(connInfo.getAccount())) {
            return null;
        }

        HistoryRecord historyRecord = new HistoryRecord(connInfo.getUserInputAddress(),
                connInfo.getAccount(), null, connInfo.isHttps(), null);
        return mAllCookieData.get(historyRecord.hashCode());
    }

    public static HttpUrl parseRealUrl(HttpUrl url) {
        HttpUrl resultUrl = url;
        if (RelayUtil.isQuickConnectId(url.host())) {
            URL quickConnectUrl = RelayUtil.getRealURL(url.url(), url.isHttps());
            resultUrl = url.newBuilder().host(quickConnectUrl.getHost()).build();
        }
        return resultUrl;
    }

    private Map<Integer, CookieData> readFromPreference() {
        Type type = new TypeToken<Map<Integer, CookieData>>() {
        }.getType();
        Map<Integer, CookieData> result = null;

        String encodedData = mPref.getString(KEY, "");
        try {
            KsCipherData ksCipherData = KsCipherData.fromEncoded(encodedData);
            String plainString = "";
            if (ksCipherData != null) {
                plainString = mKsHelper.decryptAsString(ksCipherData, "");
            }
            Gson gson = new Gson();
            result = gson.fromJson(plainString, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (result == null) {
            return new HashMap<>();
        }

        return result;
    }

    private void saveToPreference() {
        Gson gson = new Gson();
        String plainString = gson.toJson(mAllCookieData);
        // Each early return leaves the previously saved value on disk while memory already holds
        // the new map.
        if (TextUtils.isEmpty(plainString)) {
            return;
        }
        KsCipherData encryptData = mKsHelper.encrypt(plainString);
        if (encryptData == null) {
            return;
        }
        String encodedData = encryptData.getEncoded();
        if (TextUtils.isEmpty(encodedData)) {
            return;
        }
        // apply writes asynchronously; reads through this instance use the in-memory map and do
        // not wait for the write.
        mPref.edit().putString(KEY, encodedData).apply();
    }
}
