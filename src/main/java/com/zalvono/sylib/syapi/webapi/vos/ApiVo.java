package com.zalvono.sylib.syapi.webapi.vos;

/**
 * One entry of the SYNO.API.Info list: the path of an API and the versions the server supports.
 */
public class ApiVo {
    private int minVersion;
    private int maxVersion;
    private String path;

    public ApiVo(int minVersion, int maxVersion, String path) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.path = path;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public String getPath() {
        return path;
    }
}
