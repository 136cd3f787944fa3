/*
 * Loads categories, subcategories and products through ApiInterface and publishes each outcome as
 * a result model on a SingleLiveEvent for observers. Every loader follows the same path: it builds
 * the call with the token passed through getHeaderToken, runs the request on Schedulers.io(),
 * switches to the main thread, then posts either a success model carrying the body or a failure
 * model carrying a message. Both product loaders share one event, so the last request to finish
 * decides what observers see. Each subscription joins the inherited CompositeDisposable, which
 * ties its lifetime to onCleared.
 */
package com.lorvora.dalyfresh.viewmodel

import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.data.model.CategoryResponseModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductResponseModel
import com.lorvora.dalyfresh.data.network.ApiConstants
import com.lorvora.dalyfresh.data.network.ApiInterface
import com.lorvora.dalyfresh.data.network.HttpResponse
import com.lorvora.dalyfresh.observer.SingleLiveEvent
import com.lorvora.dalyfresh.util.getErrorMessage
import com.lorvora.dalyfresh.util.getHeaderToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

import retrofit2.Response

class HomeViewModel(private val mService: ApiInterface) : BaseViewModel() {

    /**
     * There are three result channels. The category and subcategory channels carry the same model
     * type, so a screen must observe the right one to tell top-level results from child results.
     */
    val mCategoryResponseLiveData = SingleLiveEvent<CategoryResponseModel>()
    val mProductResponseLiveData = SingleLiveEvent<ProductResponseModel>()
    val mSubCategoryResponseLiveData = SingleLiveEvent<CategoryResponseModel>()

    /**
     * Returns the very same instance as mCategoryResponseLiveData, so observing either name
     * delivers the same events.
     */
    val categoryLiveList: SingleLiveEvent<CategoryResponseModel>
        get() = mCategoryResponseLiveData

    val productLiveList: SingleLiveEvent<ProductResponseModel>
        get() = mProductResponseLiveData

    val subCategoryLiveList: SingleLiveEvent<CategoryResponseModel>
        get() = mSubCategoryResponseLiveData


    fun getAllCategory(token: String, pageSize: String, pageNo: String) {
        // The literal "name" is passed between pageSize and pageNo, so every category page is
        // requested with that fixed value.
        val disposable = mService.getAllCategories(getHeaderToken(token), pageSize, "name", pageNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<ArrayList<CategoModel>>>() {
                override fun onSuccess(value: Response<ArrayList<CategoModel>>) {
                    // Only a status equal to HttpResponse.HTTP_OK's code counts as success. Any
                    // other status the server answers with, such as a 404 delivered as a Response
                    // rather than an error, is posted as a failure whose message getErrorMessage
                    // builds from the raw error body text.
                    if (value.code() == HttpResponse.HTTP_OK.code) {
                        mCategoryResponseLiveData.postValue(
                            CategoryResponseModel(true, value.body()!!, "")
                        )
                    } else {
                        mCategoryResponseLiveData.postValue(
                            CategoryResponseModel(false, null, getErrorMessage(value.errorBody()!!.string()))
                        )
                    }
                }

                // Transport and parsing failures land here.
                override fun onError(e: Throwable) {
                    mCategoryResponseLiveData.postValue(
                        CategoryResponseModel(false, null, e.localizedMessage)
                    )
                }
            })
        // Registering the subscription lets onCleared dispose it, which stops the callbacks of a
        // request still running when the view model goes away.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Follows the same flow as getAllCategory, with parentId passed ahead of pageSize. Results go
     * to the subcategory event, so they never overwrite the top-level category list.
     */
    fun getSubCategory(token: String, pageSize: String, pageNo: String, parentId: String) {
        val disposable = mService.getSubCategories(
            getHeaderToken(token), parentId, pageSize, "name", pageNo
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<ArrayList<CategoModel>>>() {
                override fun onSuccess(value: Response<ArrayList<CategoModel>>) {
                    // Same status rule as the category loader: a non-matching code becomes a
                    // failure model with a null list and the text from getErrorMessage.
                    if (value.code() == HttpResponse.HTTP_OK.code) {
                        mSubCategoryResponseLiveData.postValue(
                            CategoryResponseModel(true, value.body()!!, "")
                        )
                    } else {
                        mSubCategoryResponseLiveData.postValue(
                            CategoryResponseModel(false, null, getErrorMessage(value.errorBody()!!.string()))
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    mSubCategoryResponseLiveData.postValue(
                        CategoryResponseModel(false, null, e.localizedMessage)
                    )
                }
            })
        mCompositeDisposable.add(disposable)
    }


    /**
     * Loads one page of products for a category. Its result shares mProductResponseLiveData with
     * searchProductByKey.
     */
    fun getProductByCategoryId(token: String, categoryId: String, perPage: String, pageNo: String) {
        val disposable = mService.getProductByCategory(getHeaderToken(token), categoryId, perPage, pageNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<ArrayList<ProductModel>>>() {
                override fun onSuccess(value: Response<ArrayList<ProductModel>>) {
                    if (value.code() == HttpResponse.HTTP_OK.code) {
                        mProductResponseLiveData.postValue(
                            ProductResponseModel(true, value.body()!!, "")
                        )
                    } else {
                        mProductResponseLiveData.postValue(
                            ProductResponseModel(false, null, getErrorMessage(value.errorBody()!!.string()))
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    mProductResponseLiveData.postValue(
                        ProductResponseModel(false, null, e.localizedMessage)
                    )
                }
            })
        mCompositeDisposable.add(disposable)
    }

    fun searchProductByKey(token: String, key: String) {
        // The search key is encoded so characters like '&' or '#' stay part of the query value
        val completeUrl =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v2/products/?search=" + URLEncoder.encode(key, "UTF-8")
        // For the key "milk & eggs" the query becomes search=milk+%26+eggs, because URLEncoder
        // uses form encoding and turns spaces into '+'. The whole URL, not path parameters, is
        // handed to searchProduct.
        val disposable = mService.searchProduct(getHeaderToken(token), completeUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Response<ArrayList<ProductModel>>>() {
                override fun onSuccess(value: Response<ArrayList<ProductModel>>) {
                    if (value.code() == HttpResponse.HTTP_OK.code) {
                        // A search result replaces any category products posted earlier, since
                        // both methods post to the same event.
                        mProductResponseLiveData.postValue(
                            ProductResponseModel(true, value.body()!!, "")
                        )
                    } else {
                        mProductResponseLiveData.postValue(
                            ProductResponseModel(false, null, getErrorMessage(value.errorBody()!!.string()))
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    mProductResponseLiveData.postValue(
                        ProductResponseModel(false, null, e.localizedMessage)
                    )
                }
            })
        // Like the other loaders, the search subscription is released when the view model is
        // cleared.
        mCompositeDisposable.add(disposable)
    }
}
