package com.zalvono.sylib.syapi.webapi.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.ApiVo;

import java.util.Map;

/**
 * The reply of SYNO.API.Info query: the APIs of the server by name.
 */
public class ApiResponseVo {
    private boolean success;
    private Map<String, ApiVo> data;
    private ErrorVo error;

    public static class ErrorVo {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public Map<String, ApiVo> getData() {
        return data;
    }

    public ErrorVo getError() {
        return error;
    }
}
