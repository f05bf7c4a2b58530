package com.zalvono.securesignin.core.webapi

import com.google.gson.Gson
import com.zalvono.sylibx.webapi.vo.BaseVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** How a web API reply is turned into an error. */
class AppConnectionManagerValidateTest {

    private fun vo(json: String): BaseVo<Any> = Gson().fromJson(json, BaseVo::class.java) as BaseVo<Any>

    @Test
    fun missingReplyAndSpecialCodesHaveTheirOwnExceptions() {
        assertEquals(20000, assertThrows(WebApiNoRespException::class.java) { AppConnectionManager.validate(null) }.code)
        assertThrows(WebApiProcessLibException::class.java) { AppConnectionManager.validate(vo("""{"success":false,"error":{"code":111}}""")) }
        assertThrows(WebApiInternalErrorException::class.java) { AppConnectionManager.validate(vo("""{"success":false,"error":{"code":117}}""")) }
        assertThrows(WebApiInvalidKKException::class.java) { AppConnectionManager.validate(vo("""{"success":false,"error":{"code":12011}}""")) }
        assertThrows(WebApiSADBException::class.java) { AppConnectionManager.validate(vo("""{"success":false,"error":{"code":12013}}""")) }
    }

    @Test
    fun otherCodesKeepTheirNumberEvenWithSuccessSet() {
        val e = assertThrows(AppWebApiException::class.java) { AppConnectionManager.validate(vo("""{"success":true,"error":{"code":404}}""")) }
        assertEquals(404, e.code)
        assertEquals(AppWebApiErrorCode.toErrorCode(404), e.appWebApiErrorCode)
        val unknown = assertThrows(AppWebApiException::class.java) { AppConnectionManager.validate(vo("""{"success":false,"error":{"code":9999}}""")) }
        assertEquals(9999, unknown.code)
    }

    @Test
    fun failureWithoutErrorIsUnknownAndSuccessPasses() {
        assertEquals(100, assertThrows(AppWebApiException::class.java) { AppConnectionManager.validate(vo("""{"success":false}""")) }.code)
        AppConnectionManager.validate(vo("""{"success":true,"data":{}}"""))
    }
}
