/*
 * Holds the login result in a MutableLiveData; liveLogin returns the same instance as the public
 * field, so either name observes identical updates.
 */
package com.lorvora.dalyfresh.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorvora.dalyfresh.data.model.LoginResponseModel
import com.lorvora.dalyfresh.data.network.ApiInterface

class LoginViewModel(private val mService: ApiInterface) : BaseViewModel() {

    val mLoginResponseLiveData = MutableLiveData<LoginResponseModel>()

    val liveLogin: MutableLiveData<LoginResponseModel>
        get() = mLoginResponseLiveData
}
