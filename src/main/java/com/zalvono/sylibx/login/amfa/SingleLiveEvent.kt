/*
 * A LiveData that passes each set value to an observer once: setValue raises a pending flag, and
 * the wrapped observer delivers only if it can clear that flag. The constructor's initial value
 * never raises the flag, so it is never delivered, and with several observers only the first to
 * run receives each value.
 */
package com.zalvono.sylibx.login.amfa

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T>(value: T) : MutableLiveData<T>(value) {
    private val isPending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.d("Single Live Event", "Multiple observers registered but only one will be notified of changes.")
        }

        // Deliver only values set since the last delivery
        super.observe(owner, { t ->
            if (isPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
        isPending.set(true)
        super.setValue(value)
    }

    /**
     * Emits a null value.
     */
    fun call() {
        // Assigning value goes through the overridden setValue, so one observer receives null
        // once.
        value = null
    }
}
