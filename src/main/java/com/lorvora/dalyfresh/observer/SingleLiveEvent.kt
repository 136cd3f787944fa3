package com.lorvora.dalyfresh.observer

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that delivers each value set on it only once, to the first observer that consumes it.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val mPending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer is wrapped, and compareAndSet lets only the first wrapper to run consume
        // the value. The rest skip it.
        super.observe(owner, Observer {
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag must be set before dispatch so the wrapper sees the new value as pending.
        mPending.set(true)
        super.setValue(t)
    }

    @MainThread
    fun call() {
        // Fires an event with no payload, so the consuming observer receives null.
        value = null
    }
}
