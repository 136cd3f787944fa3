/*
 * Backs the subscription screens with four network calls: loading available subscriptions, placing
 * a subscription order, listing one customer's subscriptions, and cancelling one by id. Each is an
 * RxJava Single that runs on the IO scheduler and is observed on the main thread. Each posts its
 * outcome into a LiveData field that is also handed out by a no-argument getter. The cancel and
 * per-customer calls build a full URL by appending a path and query to
 * ApiConstants.DEFAULT_SERVER_URL; the other two send request models. Three of the calls post null
 * on any failure, while the customer listing posts a model with status false and a message. All
 * subscriptions join mCompositeDisposable.
 */
package com.lorvora.dalyfresh.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorvora.dalyfresh.data.model.MySubscriptionResponseModel
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionRequestModel
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionResponseModel
import com.lorvora.dalyfresh.data.model.ResposeModel
import com.lorvora.dalyfresh.data.model.SubscriptionModel
import com.lorvora.dalyfresh.data.model.SubscriptionRequestModel
import com.lorvora.dalyfresh.data.network.ApiConstants
import com.lorvora.dalyfresh.data.network.ApiInterface
import com.lorvora.dalyfresh.data.network.HttpResponse
import com.lorvora.dalyfresh.observer.SingleLiveEvent
import com.lorvora.dalyfresh.util.getErrorMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class SubscriptionViewModel(private val mService: ApiInterface) : BaseViewModel() {

    /**
     * This field receives the list from getSubscription, or null when the request fails or returns
     * no body.
     */
    val mCheckAlreadySubscribed: SingleLiveEvent<ArrayList<SubscriptionModel>> =
        SingleLiveEvent()

    /**
     * This field receives the ResposeModel from placeSubscriptionOrder, or null on failure.
     */
    val mSubscriptionResponse = SingleLiveEvent<ResposeModel>()
    /**
     * This field receives the wrapped list from getSubscriptionDetails, which is exposed by
     * getSubscriptionDetailById.
     */
    val mSubscriptionListResponseLiveData: MutableLiveData<MySubscriptionResponseModel> =
        MutableLiveData()

    /**
     * This field receives the body of a cancel call, or null on any non-OK code or error.
     */
    val mCancelSubscriptionLiveData: MutableLiveData<PlaceSubscriptionResponseModel> =
        MutableLiveData()

    /**
     * These no-argument functions only return a LiveData and start no request.
     */
    fun getSubscriptionLiveList(): SingleLiveEvent<ArrayList<SubscriptionModel>> {
        return mCheckAlreadySubscribed
    }

    fun getPlaceSubscriptionLiveData(): SingleLiveEvent<ResposeModel> {
        return mSubscriptionResponse
    }

    fun getSubscriptionDetailById(): MutableLiveData<MySubscriptionResponseModel> {
        return mSubscriptionListResponseLiveData
    }

    fun getCancelSubscriptionLiveData(): MutableLiveData<PlaceSubscriptionResponseModel> {
        return mCancelSubscriptionLiveData
    }

    fun cancelSubscriptionById(subscription_id: Int) {
        var url: String = ApiConstants.DEFAULT_SERVER_URL
        // The path is appended directly with no separator inserted, so the base URL must already
        // end with one. For example, subscription_id 42 appends
        // "wp-json/dfsubscription/v1/cancel/?subscription_id=42".
        url += "wp-json/dfsubscription/v1/cancel/?subscription_id=" + subscription_id

        val result = mService.cancelSubscriptionById(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<PlaceSubscriptionResponseModel>>() {
                override fun onSuccess(response: Response<PlaceSubscriptionResponseModel>) {
                    if (response.code() == HttpResponse.HTTP_OK.code) {
                        mCancelSubscriptionLiveData.postValue(response.body()!!)
                    } else {
                        // Null is the only failure signal here. No message is kept, so observers
                        // must treat null as a failed cancellation.
                        mCancelSubscriptionLiveData.postValue(null)
                    }
                }

                override fun onError(e: Throwable) {
                    mCancelSubscriptionLiveData.postValue(null)
                }
            })
        mCompositeDisposable.add(result)

    }

    fun getSubscriptionDetails(cust_id: Int) {
        var url: String = ApiConstants.DEFAULT_SERVER_URL
        // The URL is built the same way as for cancel, with the customer id as the query value.
        url += "wp-json/dfsubscription/v1/get/?customer_id=" + cust_id

        val result = mService.getSubscriptionById(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                DisposableSingleObserver<Response<ArrayList<PlaceSubscriptionResponseModel>>>() {
                override fun onSuccess(response: Response<ArrayList<PlaceSubscriptionResponseModel>>) {
                    if (response.code() == HttpResponse.HTTP_OK.code) {
                        // The body is copied into a fresh ArrayList before wrapping, so the posted
                        // model holds its own list instance.
                        val subscriptions = response.body()!!
                        val subscriptionList: ArrayList<PlaceSubscriptionResponseModel> =
                            ArrayList()
                        subscriptionList.addAll(subscriptions)
                        // On success the model holds true, the list and an empty message, which
                        // mirrors the failure shape below.
                        val subscriptionResponseModel = MySubscriptionResponseModel(
                            true,
                            subscriptionList,
                            ""
                        )

                        mSubscriptionListResponseLiveData.postValue(subscriptionResponseModel)
                    } else {
                        val errorMessage: String = getErrorMessage(response.errorBody()!!.string())
                        // On failure the model holds false, a null list and the message parsed
                        // from the error body.
                        val subscriptionResponseModel = MySubscriptionResponseModel(
                            false,
                            null, errorMessage
                        )

                        mSubscriptionListResponseLiveData.postValue(subscriptionResponseModel)
                    }
                }

                override fun onError(e: Throwable) {
                    val subscriptionResponseModel = MySubscriptionResponseModel(
                        false,
                        null, e.localizedMessage!!
                    )
                    mSubscriptionListResponseLiveData.postValue(subscriptionResponseModel)
                }
            })
        mCompositeDisposable.add(result)
    }

    fun getSubscription(subscriptionRequestModel: SubscriptionRequestModel) {
        val result = mService.getSubscriptions(subscriptionRequestModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                DisposableSingleObserver<Response<ArrayList<SubscriptionModel>>>() {
                override fun onSuccess(response: Response<ArrayList<SubscriptionModel>>) {
                    if (response.code() == HttpResponse.HTTP_OK.code) {
                        // The body is posted without a non-null assertion, so a 200 response with
                        // no body reaches observers as null, the same value that failures post.
                        val subscriptions = response.body()
                        mCheckAlreadySubscribed.postValue(subscriptions)
                    } else {
                        mCheckAlreadySubscribed.postValue(null)
                    }
                }

                override fun onError(e: Throwable) {
                    mCheckAlreadySubscribed.postValue(null)
                }
            })
        mCompositeDisposable.add(result)
    }

    fun placeSubscriptionOrder(subscriptionRequest: PlaceSubscriptionRequestModel) {
        val result = mService.placeSubscriptionOrder(subscriptionRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<ResposeModel>>() {
                override fun onSuccess(response: Response<ResposeModel>) {
                    if (response.code() == HttpResponse.HTTP_OK.code) {
                        // As in getSubscription, a missing body on 200 is posted as null and
                        // cannot be told apart from a failure.
                        mSubscriptionResponse.postValue(response.body())
                    } else {
                        mSubscriptionResponse.postValue(null)
                    }
                }

                override fun onError(e: Throwable) {
                    mSubscriptionResponse.postValue(null)
                }
            })
        // LiveData.postValue hands the value to the main thread. If several posts happen before it
        // runs, observers see only the last one.
        mCompositeDisposable.add(result)
    }

}
