/*
 * Groups what a login left for one server: the address as entered, the address actually reached,
 * the cookies for it and the session ID object; CookieManager builds these and stores them as
 * JSON.
 */
package com.zalvono.sylib.switchaccount.login.data;

import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieData {
    private HttpUrl originUrl;
    private HttpUrl realUrl;
    private List<Cookie> cookies;
    private LoginResponseVo.SidVo sidVo;

    public CookieData(HttpUrl originUrl, HttpUrl realUrl, List<Cookie> cookies, LoginResponseVo.SidVo sidVo) {
        this.originUrl = originUrl;
        this.realUrl = realUrl;
        this.cookies = cookies;
        this.sidVo = sidVo;
    }

    public HttpUrl getOriginUrl() {
        return originUrl;
    }

    public HttpUrl getRealUrl() {
        return realUrl;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    public LoginResponseVo.SidVo getSidVo() {
        return sidVo;
    }

    /**
     * CookieManager.setCookieData only creates instances with a non-empty list, so those report
     * true unless the list is later emptied.
     */
    public boolean isWithCookies() {
        return !cookies.isEmpty();
    }
}
