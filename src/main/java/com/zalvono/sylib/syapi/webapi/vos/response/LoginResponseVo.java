package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of SYNO.API.Auth login.
 */
public class LoginResponseVo {
    private boolean success;
    private SidVo data;

    /**
     * The session of a signed-in account.
     */
    public static class SidVo {
        private String sid;
        @SerializedName("did")
        private String deviceId;
        @SerializedName("synotoken")
        private String synoToken;

        public String getSid() {
            return sid;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getSynoToken() {
            return synoToken;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public SidVo getData() {
        return data;
    }
}
