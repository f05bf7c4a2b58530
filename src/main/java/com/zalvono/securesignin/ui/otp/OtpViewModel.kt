package com.zalvono.securesignin.ui.otp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.securesignin.otp.OtpData
import com.zalvono.securesignin.otp.OtpRepository

class OtpViewModel(application: Application) : AndroidViewModel(application) {
    private val actionMode = MutableLiveData(false)
    private val otpHideByDefault = MutableLiveData(false)

    /**
     * Set to true after an add; OtpFragment then scrolls to OtpRepository.newbornData.
     */
    val scrollToNewborn = MutableLiveData(false)
    val listData: LiveData<List<OtpData>> = OtpRepository.liveDataList

    private val context get() = getApplication<Application>()
    val listItems: MutableList<OtpItem> = ArrayList()
    val filterListItems: MutableList<OtpItem> = ArrayList()

    init {
        buildListItems()
    }

    fun isActionMode(): MutableLiveData<Boolean> = actionMode

    fun isOtpHideByDefault(): MutableLiveData<Boolean> = otpHideByDefault

    /**
     * New items start hidden when hide-by-default is on.
     */
    @Synchronized
    fun buildListItems() {
        val isHide = otpHideByDefault.value == true
        listItems.clear()
        for (otpData in OtpRepository.dataOrEmpty) {
            listItems.add(OtpItem(otpData).apply { isOtpHide = isHide })
        }
    }

    fun resetIsOtpHide() {
        val isHide = otpHideByDefault.value == true
        listItems.forEach { it.isOtpHide = isHide }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun saveData() {
        // As in AuthViewModel: a partial (filtered) list is never saved as the whole list; an
        // unfiltered list is saved in its shown order, and a changed order records a sorted time.
        val listModel = if (listItems.size != filterListItems.size) {
            listItems.map { it.otpData }
        } else {
            if (listItems.map { it.otpData.id } != filterListItems.map { it.otpData.id }) {
                OtpRepository.setSortedTime(context)
            }
            filterListItems.map { it.otpData }
        }

        listData.value?.let { listValueBackUp ->
            listValueBackUp as MutableList<OtpData>
            listValueBackUp.clear()
            listValueBackUp.addAll(listModel)
        }
        OtpRepository.saveDataAndScheduleBackup(context)
    }
}
