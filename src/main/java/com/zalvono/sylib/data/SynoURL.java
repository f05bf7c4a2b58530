package com.zalvono.sylib.data;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * A server URL built from what the user typed: scheme, host, port and path, with the port filled
 * in when the user gave none.
 */
public class SynoURL {
    private static final String[] QUICKCONNECT_HOSTS = {"quickconnect.to", "quickconnect.cn"};

    private final URL url;
    private final boolean useDefaultPort;

    private SynoURL(URL url, boolean useDefaultPort) {
        this.url = url;
        this.useDefaultPort = useDefaultPort;
    }

    public URL getUrl() {
        return url;
    }

    public String getHost() {
        return url.getHost();
    }

    public int getPort() {
        return url.getPort();
    }

    public String getPath() {
        return url.getPath();
    }

    /**
     * True when the port was not typed but taken from the defaults.
     */
    public boolean isUseDefaultPort() {
        return useDefaultPort;
    }

    /**
     * Builds the URL of an address such as "nas.example.com", "https://nas:5001/path" or a
     * QuickConnect id. A typed scheme wins over isHttps; without a typed port the port is
     * httpsPort for https and httpPort for http.
     *
     * @return null when no URL can be built
     */
    public static SynoURL composeValidURL(String address, boolean isHttps, int httpPort, int httpsPort) {
        if (address == null || address.trim().isEmpty()) return null;
        String rest = address.trim();
        boolean https = isHttps;
        String lower = rest.toLowerCase(Locale.US);
        if (lower.startsWith("https://")) {
            https = true;
            rest = rest.substring(8);
        } else if (lower.startsWith("http://")) {
            https = false;
            rest = rest.substring(7);
        }
        int slash = rest.indexOf('/');
        String hostPort = slash >= 0 ? rest.substring(0, slash) : rest;
        String path = slash >= 0 ? rest.substring(slash) : "/";
        try {
            URL typed = new URL(https ? "https" : "http", "placeholder", path);
            URL parsed = new URL((https ? "https://" : "http://") + hostPort + "/");
            if (parsed.getHost().isEmpty()) return null;
            boolean useDefaultPort = parsed.getPort() == -1;
            int port = useDefaultPort ? (https ? httpsPort : httpPort) : parsed.getPort();
            return new SynoURL(new URL(typed.getProtocol(), parsed.getHost(), port, typed.getFile()), useDefaultPort);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The QuickConnect id of a QuickConnect link: "id.quickconnect.to" and "quickconnect.to/id"
     * both give "id". Other addresses come back unchanged.
     */
    public static String cutQuickConnect(String address) {
        String[] parts = address.split("/");
        String host = parts[0].toLowerCase(Locale.US);
        for (String qcHost : QUICKCONNECT_HOSTS) {
            if (host.equals(qcHost)) {
                return parts.length > 1 ? parts[1] : address;
            }
            if (host.endsWith("." + qcHost)) {
                return parts[0].substring(0, host.length() - qcHost.length() - 1);
            }
        }
        return address;
    }
}
