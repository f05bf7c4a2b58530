/*
 * Maps between service identifiers, app package names and default ports. SynoService lists the
 * services, and each service picks its default HTTP and HTTPS ports from the port constants below.
 * toSynoService reads a service name and getSynoService reads a package name. Both fall back to
 * DSM when nothing matches, so callers never get a null enum back. The package-name constants are
 * the exact strings that getSynoService matches after lowercasing its input.
 */
package com.zalvono.sylib.switchaccount.history;

import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("unused")
public class LoginCommon {
    /**
     * Service kinds known to the history code. Only PHOTO has ports of its own; every other
     * constant shares the DSM defaults.
     */
    public enum SynoService {
        DSM, PHOTO, FILE, AUDIO, DOWNLOAD, CAM, LIVECAM, VIDEO,
        NOTE, CHAT, MAIL, ROUTER, MOMENTS, CLOUD, FINDER, DRIVE;

        /**
         * PHOTO gives 80. Every other value, DSM included, falls through to 5000.
         */
        public int getDefaultHttpPort() {
            switch (this) {
                case PHOTO:
                    return PHOTO_DEFAULT_HTTP_PORT;
                default:
                    return DSM_DEFAULT_HTTP_PORT;
            }
        }

        /**
         * PHOTO gives 443. Every other value falls through to 5001.
         */
        public int getDefaultHttpsPort() {
            switch (this) {
                case PHOTO:
                    return PHOTO_DEFAULT_HTTPS_PORT;
                default:
                    return DSM_DEFAULT_HTTPS_PORT;
            }
        }
    }

    public static final String ADDRESS = "address";
    public static final String ACCOUNT = "account";
    public static final String PASSWD = "password";
    public static final String ISHTTPS = "isHttps";
    /**
     * Package names recognised by getSynoService. The two _CHINA variants resolve to the same
     * service as their base package (CHAT and MAIL).
     */
    public static final String DSPHOTO = "com.zalvono.dsphoto";
    public static final String DSFILE = "com.zalvono.dsfile";
    public static final String DSAUDIO = "com.zalvono.dsaudio";
    public static final String DSDOWNLOAD = "com.zalvono.dsdownload";
    public static final String DSCAM = "com.zalvono.dscam";
    public static final String DSLIVECAM = "com.zalvono.livecam";
    public static final String DSVIDEO = "com.zalvono.dsvideo";
    public static final String DSNOTE = "com.zalvono.dsnote";
    public static final String DSCHAT = "com.zalvono.dschat";
    public static final String DSCHAT_CHINA = "com.zalvono.dschat.baidu";
    public static final String DSMOMENT = "com.zalvono.moments";
    public static final String DSMAIL = "com.zalvono.dsmail";
    public static final String DSMAIL_CHINA = "com.zalvono.dsmail.china";
    public static final String DSROUTER = "com.zalvono.dsrouter";
    public static final String DSCLOUD = "com.zalvono.dscloud";
    public static final String DSFINDER = "com.zalvono.dsfinder";
    public static final String DSDRIVE = "com.zalvono.dsdrive";

    public static final int PHOTO_DEFAULT_HTTP_PORT = 80;
    public static final int PHOTO_DEFAULT_HTTPS_PORT = 443;
    public static final int DSM_DEFAULT_HTTP_PORT = 5000;
    public static final int DSM_DEFAULT_HTTPS_PORT = 5001;

    /**
     * Compares against enum constant names ignoring case, so "photo" and "Photo" both give PHOTO.
     * A null or unknown value matches no constant and yields DSM.
     */
    public static SynoService toSynoService(String val) {
        for (SynoService e : SynoService.values()) {
            if (e.toString().equalsIgnoreCase(val)) {
                return e;
            }
        }
        return SynoService.DSM;
    }

    /**
     * The output counterpart of toSynoService: PHOTO becomes "photo". Locale.US keeps the
     * lowercasing the same on every device locale. A null argument throws NullPointerException.
     */
    public static String toString(SynoService synoService) {
        return synoService.toString().toLowerCase(Locale.US);
    }

    /**
     * Null or empty names return DSM before the lowercase call can fail. The input is lowercased
     * first, so "COM.ZALVONO.DSFILE" still matches DSFILE. Any package not listed also gives DSM.
     */
    public static SynoService getSynoService(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return SynoService.DSM;
        }
        switch (packageName.toLowerCase()) {
            case DSAUDIO:
                return SynoService.AUDIO;

            case DSFILE:
                return SynoService.FILE;

            case DSPHOTO:
                return SynoService.PHOTO;

            case DSDOWNLOAD:
                return SynoService.DOWNLOAD;

            case DSCAM:
                return SynoService.CAM;

            case DSLIVECAM:
                return SynoService.LIVECAM;

            case DSVIDEO:
                return SynoService.VIDEO;

            case DSNOTE:
                return SynoService.NOTE;

            case DSCHAT:
            case DSCHAT_CHINA:
                return SynoService.CHAT;

            case DSMAIL:
            case DSMAIL_CHINA:
                return SynoService.MAIL;

            case DSROUTER:
                return SynoService.ROUTER;

            case DSMOMENT:
                return SynoService.MOMENTS;

            case DSCLOUD:
                return SynoService.CLOUD;

            case DSFINDER:
                return SynoService.FINDER;

            case DSDRIVE:
                return SynoService.DRIVE;

            default:
                return SynoService.DSM;
        }
    }
}
