package com.zalvono.securesignin.ui.otp

import android.app.Application
import com.zalvono.securesignin.R
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class OtpAddTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private val stored get() = OtpRepository.liveDataList.value as MutableList<OtpData>

    @Before
    fun emptyRepository() {
        stored.clear()
    }

    private fun add(account: String, secret: String) = OtpAddViewModel(app).apply {
        this.account.set(account)
        this.secret.set(secret)
        addOtp()
    }

    @Test
    fun sameKeyAddedTwiceIsReportedDuplicated() {
        assertEquals(OtpAddViewModel.RESULT_OTP_ADDED, add(" alice ", "jbsw y3dp ehpk 3pxp").addResult.value)
        assertEquals(OtpRepository.dataOrEmpty, OtpRepository.loadData(app))
        assertEquals(OtpAddViewModel.RESULT_OTP_DUPLICATED, add("alice", "JBSWY3DPEHPK3PXP").addResult.value)
        assertEquals(1, stored.size)
    }

    @Test
    fun fiveHundredEntriesRefuseAnother() {
        repeat(499) { stored.add(OtpData("", "user$it", "", "JBSWY3DPEHPK3PXP")) }
        assertEquals(OtpAddViewModel.RESULT_OTP_ADDED, add("user499", "JBSWY3DPEHPK3PXP").addResult.value)
        val refused = add("user500", "JBSWY3DPEHPK3PXP")
        assertNull(refused.addResult.value)
        assertEquals(app.getString(R.string.otp_add_error_exceed_max), refused.errorMessage.get())
        assertEquals(500, OtpRepository.size)
    }

    @Test
    fun sameDeviceAccountReplacesEntryKeepingNameAsUpdated() {
        val old = OtpData("My NAS", "admin@nas", "NAS", "JBSWY3DPEHPK3PXP", hwId = "h1")
        OtpRepository.addOtp(app, old)
        val renewed = OtpData("", "admin@nas2", "NAS", "GEZDGNBVGY3TQOJQ", hwId = "h1")
        assertEquals(OtpRepository.RESULT_UPDATED, OtpRepository.addOtp(app, renewed))
        assertEquals(listOf(renewed), stored)
        assertEquals("My NAS", stored.single().name)
    }
}
