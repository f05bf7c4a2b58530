package com.zalvono.securesignin.ui.otp

import android.app.Application
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class OtpViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun savingRecordsSortedTimeOnlyWhenOrderChanged() {
        @Suppress("UNCHECKED_CAST")
        (OtpRepository.liveDataList.value as MutableList<OtpData>).clear()
        listOf("a", "b", "c").forEach { OtpRepository.addOtp(app, OtpData("", it, "", "JBSWY3DPEHPK3PXP")) }
        OtpRepository.setSortedTime(app, 0L)
        val viewModel = OtpViewModel(app)
        viewModel.filterListItems.addAll(viewModel.listItems)

        viewModel.saveData()
        assertEquals(0L, OtpRepository.getSortedTime(app))

        viewModel.filterListItems.add(0, viewModel.filterListItems.removeAt(2))
        viewModel.saveData()
        assertTrue(OtpRepository.getSortedTime(app) > 0L)
        assertEquals(listOf("c", "a", "b"), OtpRepository.loadData(app).map { it.label })

        // A filtered (partial) list keeps the stored order.
        viewModel.filterListItems.removeAt(0)
        viewModel.buildListItems()
        viewModel.saveData()
        assertEquals(listOf("c", "a", "b"), OtpRepository.loadData(app).map { it.label })
    }
}
