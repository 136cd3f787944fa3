/*
 * Gives every view model one CompositeDisposable that holds its Rx subscriptions and disposes them
 * when the view model is cleared.
 */
package com.lorvora.dalyfresh.viewmodel

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel : ViewModel() {
    val mCompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        mCompositeDisposable.dispose()
        super.onCleared()
    }
}
