/*
 * Runs three sign-up network calls through the injected ApiInterface: fetching the admin token,
 * registering a user and checking whether a mobile number already has an account. Each call is an
 * RxJava Single that runs on the IO scheduler, is observed on the main thread, and ends by posting
 * exactly one model to its own LiveData. A call succeeds only on one exact status code. Any other
 * code reads the error body through getErrorMessage, and a thrown error uses its localized
 * message; both build a model whose status is false. Every subscription is added to the shared
 * mCompositeDisposable.
 */
package com.lorvora.dalyfresh.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorvora.dalyfresh.data.model.AdminAuthRequest
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.SignUpRequestModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.UserExistModel
import com.lorvora.dalyfresh.data.network.ApiInterface
import com.lorvora.dalyfresh.data.network.HttpResponse
import com.lorvora.dalyfresh.observer.SingleLiveEvent
import com.lorvora.dalyfresh.util.getErrorMessage
import com.lorvora.dalyfresh.util.getHeaderToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Callers observe the three public properties and then trigger the matching request method. Each
 * result arrives asynchronously through the LiveData, never as a return value.
 */
open class SignUpViewModel(private val mService: ApiInterface) : BaseViewModel() {
    /**
     * These getters read the backing fields declared at the end of the class at access time, so it
     * does not matter that those fields are declared after the getters.
     */
    val adminAuthLiveData: MutableLiveData<AdminAuthResponseModel>
        get() = mAdminAuthResponseLiveData
    val registerLiveData: MutableLiveData<SignUpResponseModel>
        get() = mRegisterResponseLiveData
    /**
     * The exposed type is MutableLiveData, but the backing field is a SingleLiveEvent, so callers
     * see it through the wider type.
     */
    val userExistInfo: MutableLiveData<UserExistModel>
        get() = mUserExistResponseLiveData

    fun getAdminAuthToken(request: AdminAuthRequest) {
        val result = mService.getAuthToken(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<AdminAuthResponseModel>>() {
                override fun onSuccess(response: Response<AdminAuthResponseModel>) {
                    // Only a code equal to HttpResponse.HTTP_OK counts as success. Every other
                    // code, including other 2xx codes, goes to the error-body branch.
                    if (response.code() == HttpResponse.HTTP_OK.code) {
                        // The parsed body's status is forced to true before posting, so observers
                        // can tell it apart from the failure models built below, which carry
                        // false.
                        response.body()!!.status = true
                        mAdminAuthResponseLiveData.postValue(response.body())
                    } else {
                        val errorMessage: String = getErrorMessage(response.errorBody()!!.string())
                        // The failure model has false, five empty strings, and the parsed server
                        // message in the last position.
                        val adminAuthResponseModel = AdminAuthResponseModel(
                            false,
                            "",
                            "",
                            "",
                            "",
                            "",
                            errorMessage
                        )
                        mAdminAuthResponseLiveData.postValue(adminAuthResponseModel)
                    }
                }

                override fun onError(e: Throwable) {
                    // This branch is the same failure shape as the non-OK branch, but the message
                    // comes from the thrown error instead of a response body.
                    val adminAuthResponseModel = AdminAuthResponseModel(
                        false,
                        "",
                        "",
                        "",
                        "",
                        "",
                        e.localizedMessage!!
                    )
                    mAdminAuthResponseLiveData.postValue(adminAuthResponseModel)
                }
            })
        // The subscription is kept in the shared composite so it is disposed together with the
        // others held there.
        mCompositeDisposable.add(result)
    }

    fun doRegister(token: String, loginRequestmodel: SignUpRequestModel) {
        // The raw token is passed through getHeaderToken before it is sent, so callers hand in the
        // bare token.
        val result = mService.doRegisterUser(getHeaderToken(token), loginRequestmodel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<SignUpResponseModel>>(){
                override fun onSuccess(response: Response<SignUpResponseModel>) {
                    // Registration succeeds only on HTTP_CREATED, unlike the other two calls,
                    // which expect HTTP_OK.
                    if(response.code() == HttpResponse.HTTP_CREATED.code){
                        response.body()!!.status = true
                        mRegisterResponseLiveData.postValue(response.body())
                    }else{
                        val errorMessage: String = getErrorMessage(response.errorBody()!!.string())

                        // The failure model has false, 0, two empty strings, two nulls, and the
                        // error message last.
                        val signUpResponseModel = SignUpResponseModel(false, 0,"", "", null,
                            null, errorMessage )
                        mRegisterResponseLiveData.postValue(signUpResponseModel)
                    }
                }
                override fun onError(e: Throwable) {
                    val signUpResponseModel = SignUpResponseModel(false, 0,"", "", null,
                        null, e.localizedMessage!! )
                    mRegisterResponseLiveData.postValue(signUpResponseModel)
                }
            })
        mCompositeDisposable.add(result)
    }

    fun isUserExist(token: String, mobile: String){
        val result = mService.checkIsUserExist(getHeaderToken(token), mobile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<ArrayList<SignUpResponseModel>>>(){
                override fun onSuccess(response: Response<ArrayList<SignUpResponseModel>>) {
                    if(response.code() == HttpResponse.HTTP_OK.code){
                        // An OK response wraps the returned list with true and an empty message.
                        // For example, a 200 with an empty array posts UserExistModel(true, [],
                        // ""), so observers must inspect the list to decide whether the user
                        // exists.
                        val userExistModel: UserExistModel = UserExistModel(true, response.body()!!, "" )
                        mUserExistResponseLiveData.postValue(userExistModel)
                    }else{
                        val errorMessage: String = getErrorMessage(response.errorBody()!!.string())
                        // The failure branch posts false with a null list, which keeps it distinct
                        // from a successful empty list.
                        val userExistModel: UserExistModel = UserExistModel(false, null, errorMessage )
                        mUserExistResponseLiveData.postValue(userExistModel)
                    }
                }

                override fun onError(e: Throwable) {
                    val userExistModel: UserExistModel = UserExistModel(false, null, e.localizedMessage!! )
                    mUserExistResponseLiveData.postValue(userExistModel)
                }

            })
        mCompositeDisposable.add(result)
    }

    val mRegisterResponseLiveData: MutableLiveData<SignUpResponseModel> = MutableLiveData()
    val mAdminAuthResponseLiveData: MutableLiveData<AdminAuthResponseModel> =
        MutableLiveData()

    val mUserExistResponseLiveData: SingleLiveEvent<UserExistModel> = SingleLiveEvent()
}
