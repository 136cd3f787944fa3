/*
 * Wraps the REST calls for customers, orders, promo codes, pickups, delivery zones, restricted zip
 * codes and products, and turns each reply into a result model that it posts to a LiveData the UI
 * observes. Every request method follows one pattern: build a URL from
 * ApiConstants.DEFAULT_SERVER_URL where needed, call mService with the header from getHeaderToken,
 * run the Single on the io scheduler, handle it on the main thread, and add the subscription to
 * mCompositeDisposable. Each reply ends in one of three results: the parsed body marked as a
 * success, a failure model carrying the server's error text, or a failure model carrying the
 * exception's message. Several methods post to the same stream, so an observer cannot tell from
 * the stream alone which call produced a value.
 */
package com.lorvora.dalyfresh.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorvora.dalyfresh.data.model.CancelOrderRequest
import com.lorvora.dalyfresh.data.model.CustomerDetailsModel
import com.lorvora.dalyfresh.data.model.DeliveryChargesResponseModel
import com.lorvora.dalyfresh.data.model.MealKitInfoRequestModel
import com.lorvora.dalyfresh.data.model.MyOrderResponseModel
import com.lorvora.dalyfresh.data.model.PickUpModel
import com.lorvora.dalyfresh.data.model.PickUpResponseModel
import com.lorvora.dalyfresh.data.model.PlaceOrderRequestModel
import com.lorvora.dalyfresh.data.model.PlaceOrderResponseModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductResponseModel
import com.lorvora.dalyfresh.data.model.PromoCodeModel
import com.lorvora.dalyfresh.data.model.PromoCodeResposneModel
import com.lorvora.dalyfresh.data.model.ShippingZoneModel
import com.lorvora.dalyfresh.data.model.SignUpRequestModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.SignUpWithoutPasswordRequestModel
import com.lorvora.dalyfresh.data.model.UpdateAddressRequestModel
import com.lorvora.dalyfresh.data.model.ZipCodeResponseModel
import com.lorvora.dalyfresh.data.model.ZipModel
import com.lorvora.dalyfresh.data.network.ApiConstants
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
 * The only dependency is mService; the class keeps no request state apart from the result streams
 * below, and mCompositeDisposable, inherited from BaseViewModel, collects every subscription
 * started here.
 */
open class OrderViewModel(private val mService: ApiInterface) : BaseViewModel() {
    /**
     * Filled only by getCustomerDetailsById. As a plain MutableLiveData it keeps its last value,
     * so an observer attached later still receives the previous lookup.
     */
    val mCustomerResponseLiveData = MutableLiveData<CustomerDetailsModel>()
    /**
     * Shared by updateShippingAddress, updateMealKitInfo, updateCustomerDetails and
     * updateCustomerDetailsWithOutPassword; whichever of these finishes last decides what
     * observers see.
     */
    val mCustomerUpdateResponseLiveData = SingleLiveEvent<SignUpResponseModel>()
    /**
     * Shared by placeOrder, cancelOrderById and updateShippingLines, and also returned by
     * cancelOrderLiveData, so cancel and shipping-line results arrive wherever order placement is
     * observed.
     */
    val mOrderPlaceResponseLiveData = MutableLiveData<PlaceOrderResponseModel>()
    /**
     * Filled by getMyOrders with a page of orders and by getOrdersDetails with a one-element list,
     * so the list here is not always a full order history.
     */
    val mOrderListResponseLiveData = MutableLiveData<MyOrderResponseModel>()
    /**
     * Promo code results from getAllPromoCode.
     */
    val mPromotResponseLiveData = MutableLiveData<PromoCodeResposneModel>()
    /**
     * Pickup results from getAllPickups.
     */
    val mPickupResponseLiveData = SingleLiveEvent<PickUpResponseModel>()
    /**
     * Shipping zone results from getDeliveryChargesDetails.
     */
    val mDeliveryChargesResponseLiveData =
        SingleLiveEvent<DeliveryChargesResponseModel>()
    /**
     * Restricted zip code results from getAllRestrictedZipCodes.
     */
    val mZipCodesResponseLiveData = SingleLiveEvent<ZipCodeResponseModel>()
    /**
     * Filled only by getProductById, always with at most one product in its list.
     */
    val mProductResponseLiveData = SingleLiveEvent<ProductResponseModel>()


    /**
     * Returns the same instance as the public field, not a copy, so values posted later reach
     * observers registered through either route.
     */
    fun getProductLiveList(): SingleLiveEvent<ProductResponseModel> {
        return mProductResponseLiveData
    }

    /**
     * The declared return type widens the SingleLiveEvent to MutableLiveData; callers of this
     * getter see only the MutableLiveData API.
     */
    fun getZipCodeLiveData(): MutableLiveData<ZipCodeResponseModel> {
        return mZipCodesResponseLiveData
    }


    /**
     * Widened to MutableLiveData in the same way as getZipCodeLiveData.
     */
    fun getDeliveryChargesDetailsLiveData(): MutableLiveData<DeliveryChargesResponseModel> {
        return mDeliveryChargesResponseLiveData
    }

    fun getCustomerDetailsLiveData(): MutableLiveData<CustomerDetailsModel> {
        return mCustomerResponseLiveData
    }

    /**
     * Also widened from SingleLiveEvent; results of all four customer update methods arrive here.
     */
    fun getCustomerUpdateLiveData(): MutableLiveData<SignUpResponseModel> {
        return mCustomerUpdateResponseLiveData
    }

    /**
     * Order placement, cancellation and shipping-line results all arrive on this one stream.
     */
    fun getOrderPlaceLiveData(): MutableLiveData<PlaceOrderResponseModel> {
        return mOrderPlaceResponseLiveData
    }

    /**
     * Carries both the order list from getMyOrders and the single order from getOrdersDetails.
     */
    fun getMyOrderList(): MutableLiveData<MyOrderResponseModel> {
        return mOrderListResponseLiveData
    }

    /**
     * Returns mOrderPlaceResponseLiveData, the very object getOrderPlaceLiveData returns;
     * observing through both getters registers two observers on one stream, each receiving every
     * order result.
     */
    fun cancelOrderLiveData(): MutableLiveData<PlaceOrderResponseModel> {
        return mOrderPlaceResponseLiveData
    }

    fun getPromoCodeListLiveData(): MutableLiveData<PromoCodeResposneModel> {
        return mPromotResponseLiveData
    }


    /**
     * Unlike the zip code and delivery charge getters, this one keeps the SingleLiveEvent type.
     */
    fun getPickUpLocationLiveData(): SingleLiveEvent<PickUpResponseModel> {
        return mPickupResponseLiveData
    }


    /**
     * Looks up one customer and posts a CustomerDetailsModel to mCustomerResponseLiveData; the
     * same customer URL is later used by the update methods.
     */
    fun getCustomerDetailsById(id: Int, token: String) {
        // Example: id 42 gives DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/42"; the base URL
        // must end with a slash for the path to join correctly.
        val url = ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/" + id
        // subscribeOn moves the network call to the io scheduler, and observeOn makes onSuccess
        // and onError run on the main thread.
        val disposable =
            mService.getCustomerDetailsById(
                getHeaderToken(token),
                url
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<CustomerDetailsModel>>() {

                    // Only an exact 200 counts as success; any other status, including other 2xx
                    // codes, takes the failure branch and reads the error body for a message.
                    override fun onSuccess(response: Response<CustomerDetailsModel>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The flag is set on the parsed body, and response.body() returns that
                            // same object, so the posted model carries status = true.
                            val customer = response.body()!!
                            customer.status = true
                            // postValue hands the value to the main thread; if two values are
                            // posted before it runs, observers receive only the later one.
                            mCustomerResponseLiveData.postValue(response.body())
                        } else {
                            // Failure model: false first, 0, two empty strings, two nulls, the
                            // text getErrorMessage extracts from the raw error body, and a
                            // trailing null.
                            mCustomerResponseLiveData.postValue(
                                CustomerDetailsModel(
                                    false, 0, "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    ),
                                    null
                                )
                            )
                        }
                    }

                    // This path covers transport failures such as no network, timeouts and parse
                    // errors, and also errors thrown upstream.
                    override fun onError(e: Throwable) {
                        // The exception's localizedMessage may be null, so the failure model can
                        // arrive without any message text.
                        mCustomerResponseLiveData.postValue(
                            CustomerDetailsModel(
                                false, 0, "", "", null, null,
                                e.localizedMessage,
                                null
                            )
                        )
                    }

                })
        // Keeping the subscription in mCompositeDisposable lets it be disposed together with the
        // others; once disposed, neither callback runs and nothing is posted.
        mCompositeDisposable.add(disposable)
    }

    /**
     * Sends an UpdateAddressRequestModel to the customer URL used by getCustomerDetailsById; the
     * reply is parsed as a SignUpResponseModel and posted to the shared customer-update stream.
     */
    fun updateShippingAddress(
        id: Int,
        token: String,
        req: UpdateAddressRequestModel
    ) {
        // Example: id 42 gives DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/42".
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/" + id
        val disposable =
            mService.updateShippingAddress(
                getHeaderToken(token),
                url, req
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<SignUpResponseModel>>() {

                    // As with the lookup, only 200 is a success, and status is set to true on the
                    // returned SignUpResponseModel before it is posted.
                    override fun onSuccess(response: Response<SignUpResponseModel>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val customer = response.body()!!
                            customer.status = true
                            mCustomerUpdateResponseLiveData.postValue(response.body())
                        } else {
                            // This failure model takes one argument fewer than
                            // CustomerDetailsModel's: nothing follows the error message.
                            mCustomerUpdateResponseLiveData.postValue(
                                SignUpResponseModel(
                                    false, 0, "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Network and parse failures end here with the exception's message, on the
                    // same stream as server errors.
                    override fun onError(e: Throwable) {
                        mCustomerUpdateResponseLiveData.postValue(
                            SignUpResponseModel(
                                false, 0, "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered so the pending update can be disposed with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Same flow as updateShippingAddress, but with a MealKitInfoRequestModel body sent through
     * mService.updateCustomerDetailsWithMealKit; if both run at once, their results cannot be told
     * apart on the shared stream.
     */
    fun updateMealKitInfo(
        id: Int,
        token: String,
        req: MealKitInfoRequestModel
    ) {
        // Same customer URL as the other update methods; only the request body differs.
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/" + id
        val disposable =
            mService.updateCustomerDetailsWithMealKit(
                getHeaderToken(token),
                url, req
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<SignUpResponseModel>>() {

                    override fun onSuccess(response: Response<SignUpResponseModel>) {
                        // A 200 reply is marked with status = true on the returned model.
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val customer = response.body()!!
                            customer.status = true
                            mCustomerUpdateResponseLiveData.postValue(response.body())
                        } else {
                            // Any non-200 status is reported with the server's error text.
                            mCustomerUpdateResponseLiveData.postValue(
                                SignUpResponseModel(
                                    false, 0, "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport or parse failures are reported with the exception's message.
                    override fun onError(e: Throwable) {
                        mCustomerUpdateResponseLiveData.postValue(
                            SignUpResponseModel(
                                false, 0, "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions so it can be disposed with them.
        mCompositeDisposable.add(disposable)
    }

    /**
     * This sends the full sign-up model to the customer URL.
     */
    fun updateCustomerDetails(
        id: Int,
        token: String,
        req: SignUpRequestModel
    ) {
        // Example: id 7 gives DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/7".
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/" + id
        // Only the service method and request type differ from
        // updateCustomerDetailsWithOutPassword; URL building and result handling are the same.
        val disposable =
            mService.updateCustomerDetails(
                getHeaderToken(token),
                url, req
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<SignUpResponseModel>>() {

                    override fun onSuccess(response: Response<SignUpResponseModel>) {
                        // A 200 reply is posted with status = true, exactly as in the other update
                        // methods.
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val customer = response.body()!!
                            customer.status = true
                            mCustomerUpdateResponseLiveData.postValue(response.body())
                        } else {
                            mCustomerUpdateResponseLiveData.postValue(
                                SignUpResponseModel(
                                    false, 0, "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // The exception's message replaces server error text in this failure model.
                    override fun onError(e: Throwable) {
                        mCustomerUpdateResponseLiveData.postValue(
                            SignUpResponseModel(
                                false, 0, "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        mCompositeDisposable.add(disposable)
    }

    /**
     * This is the variant that sends SignUpWithoutPasswordRequestModel. Its result goes to the same
     * stream as updateCustomerDetails.
     */
    fun updateCustomerDetailsWithOutPassword(
        id: Int,
        token: String,
        req: SignUpWithoutPasswordRequestModel
    ) {
        // Same customer URL as updateCustomerDetails.
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/customers/" + id
        val disposable =
            mService.updateCustomerDetailsWithoutPassword(
                getHeaderToken(token),
                url, req
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<SignUpResponseModel>>() {

                    override fun onSuccess(response: Response<SignUpResponseModel>) {
                        // Success needs exactly 200; the result lands on
                        // mCustomerUpdateResponseLiveData.
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val customer = response.body()!!
                            customer.status = true
                            mCustomerUpdateResponseLiveData.postValue(response.body())
                        } else {
                            mCustomerUpdateResponseLiveData.postValue(
                                SignUpResponseModel(
                                    false, 0, "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Network or parse failures reach observers through the same stream as
                    // successes.
                    override fun onError(e: Throwable) {
                        mCustomerUpdateResponseLiveData.postValue(
                            SignUpResponseModel(
                                false, 0, "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        mCompositeDisposable.add(disposable)
    }


    /**
     * Creates an order from req; no URL is built here, so the endpoint is fixed by
     * mService.placeOrder. The result shares mOrderPlaceResponseLiveData with cancelOrderById and
     * updateShippingLines.
     */
    fun placeOrder(token: String, req: PlaceOrderRequestModel) {
        val disposable =
            mService.placeOrder(
                getHeaderToken(token),
                req
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<PlaceOrderResponseModel>>() {

                    override fun onSuccess(response: Response<PlaceOrderResponseModel>) {
                        // Only the HTTP_CREATED code counts as success here; every other method in
                        // this class checks HTTP_OK.
                        if (response.code() == HttpResponse.HTTP_CREATED.code) {
                            val order = response.body()!!
                            // Orders mark success in http_status, not in the status field the
                            // customer models use.
                            order.http_status = true
                            mOrderPlaceResponseLiveData.postValue(response.body())
                        } else {
                            // Failure model: false, 0, seven empty strings, two nulls and the
                            // error text from getErrorMessage.
                            mOrderPlaceResponseLiveData.postValue(
                                PlaceOrderResponseModel(
                                    false, 0, "", "", "", "", "", "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Exceptions produce the same failure shape with localizedMessage as the
                    // message.
                    override fun onError(e: Throwable) {
                        mOrderPlaceResponseLiveData.postValue(
                            PlaceOrderResponseModel(
                                false, 0, "", "", "", "", "", "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered so a pending order request can be disposed with the others.
        mCompositeDisposable.add(disposable)
    }

    /**
     * Lists one customer's orders through the v2 orders endpoint and posts them to
     * mOrderListResponseLiveData wrapped in a MyOrderResponseModel.
     */
    fun getMyOrders(token: String, custId: String) {
        // Example: custId "17" gives DEFAULT_SERVER_URL +
        // "wp-json/wc/v2/orders/?customer=17&page=1". custId is inserted as is, and page is fixed
        // at 1, so only the first page is ever requested.
        val url = ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v2/orders/?customer=" + custId + "&page=1"
        val disposable =
            mService.getUserOrderById(
                getHeaderToken(token), url
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<ArrayList<PlaceOrderResponseModel>>>() {

                    override fun onSuccess(response: Response<ArrayList<PlaceOrderResponseModel>>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The returned list is wrapped with true and an empty message; an
                            // empty list on 200 is still posted as a success.
                            val myOrderResponseModel = MyOrderResponseModel(
                                true,
                                response.body()!!,
                                ""
                            )
                            mOrderListResponseLiveData.postValue(myOrderResponseModel)
                        } else {
                            // On failure the list is null, so observers must check the flag before
                            // reading it.
                            mOrderListResponseLiveData.postValue(
                                MyOrderResponseModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures also post a null list with the exception's message.
                    override fun onError(e: Throwable) {
                        mOrderListResponseLiveData.postValue(
                            MyOrderResponseModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Sends a CancelOrderRequest to the v3 order URL and posts the order returned by the server to
     * mOrderPlaceResponseLiveData.
     */
    fun cancelOrderById(
        token: String,
        orderId: String,
        req: CancelOrderRequest
    ) {
        // Example: orderId "305" gives DEFAULT_SERVER_URL + "wp-json/wc/v3/orders/305".
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/orders/" + orderId
        val disposable =
            mService.cancelOrder(getHeaderToken(token), url, req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<PlaceOrderResponseModel>>() {

                    override fun onSuccess(response: Response<PlaceOrderResponseModel>) {
                        // Unlike placeOrder, success here is 200; http_status is then set to true
                        // as in placeOrder.
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val order = response.body()!!
                            order.http_status = true
                            mOrderPlaceResponseLiveData.postValue(response.body()!!)
                        } else {
                            // Same failure shape as placeOrder, so observers handle cancel and
                            // create failures alike.
                            mOrderPlaceResponseLiveData.postValue(
                                PlaceOrderResponseModel(
                                    false, 0, "", "", "", "", "", "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // The exception's message becomes the error text.
                    override fun onError(e: Throwable) {
                        mOrderPlaceResponseLiveData.postValue(
                            PlaceOrderResponseModel(
                                false, 0, "", "", "", "", "", "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Sends a PickUpModel as the body to the same v3 order URL that cancelOrderById uses; reply
     * handling matches cancelOrderById.
     */
    fun updateShippingLines(
        token: String,
        orderId: String,
        req: PickUpModel
    ) {
        // Example: orderId "305" gives DEFAULT_SERVER_URL + "wp-json/wc/v3/orders/305".
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v3/orders/" + orderId
        val disposable =
            mService.updateShippingLine(getHeaderToken(token), url, req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<PlaceOrderResponseModel>>() {

                    override fun onSuccess(response: Response<PlaceOrderResponseModel>) {
                        // Success needs exactly 200, after which http_status is set to true.
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val order = response.body()!!
                            order.http_status = true
                            mOrderPlaceResponseLiveData.postValue(response.body()!!)
                        } else {
                            // Failure text comes from the server's error body.
                            mOrderPlaceResponseLiveData.postValue(
                                PlaceOrderResponseModel(
                                    false, 0, "", "", "", "", "", "", "", null, null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // The exception's message is posted through the shared order stream.
                    override fun onError(e: Throwable) {
                        mOrderPlaceResponseLiveData.postValue(
                            PlaceOrderResponseModel(
                                false, 0, "", "", "", "", "", "", "", null, null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * No URL is built here: the endpoint is fixed by ApiInterface.getPromoCodes. An empty list on
     * 200 is posted as a success.
     */
    fun getAllPromoCode(token: String) {
        // The token is the only input; getHeaderToken turns it into the header value every call in
        // this class sends.
        val disposable =
            mService.getPromoCodes(
                getHeaderToken(token)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<ArrayList<PromoCodeModel>>>() {

                    override fun onSuccess(response: Response<ArrayList<PromoCodeModel>>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The list is wrapped with true and an empty message before posting.
                            val promoResponseModel = PromoCodeResposneModel(
                                true,
                                response.body()!!,
                                ""
                            )
                            mPromotResponseLiveData.postValue(promoResponseModel)
                        } else {
                            // A non-200 reply posts a null list with the server's error text.
                            mPromotResponseLiveData.postValue(
                                PromoCodeResposneModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures post a null list with the exception's message.
                    override fun onError(e: Throwable) {
                        mPromotResponseLiveData.postValue(
                            PromoCodeResposneModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * The pickup list is posted through a SingleLiveEvent, unlike the customer-details, order and
     * promo-code results, which use MutableLiveData.
     */
    fun getAllPickups(token: String) {
        // The endpoint is fixed by mService.getAllPickUps; only the header varies.
        val disposable =
            mService.getAllPickUps(
                getHeaderToken(token)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<ArrayList<PickUpModel>>>() {

                    override fun onSuccess(response: Response<ArrayList<PickUpModel>>) {
                        // An empty pickup list on 200 is still posted as a success.
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            val pickUpResponseModel = PickUpResponseModel(
                                true,
                                response.body()!!,
                                ""
                            )
                            mPickupResponseLiveData.postValue(pickUpResponseModel)
                        } else {
                            // A non-200 reply posts a null list with the server's error text.
                            mPickupResponseLiveData.postValue(
                                PickUpResponseModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures post a null list with the exception's message.
                    override fun onError(e: Throwable) {
                        mPickupResponseLiveData.postValue(
                            PickUpResponseModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Fetches the ShippingZoneModel list and posts it inside a DeliveryChargesResponseModel; no
     * URL is built, since mService.getDeliveryChargesDetails fixes the endpoint.
     */
    fun getDeliveryChargesDetails(token: String) {
        val disposable =
            mService.getDeliveryChargesDetails(
                getHeaderToken(token)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<ArrayList<ShippingZoneModel>>>() {

                    override fun onSuccess(response: Response<ArrayList<ShippingZoneModel>>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The zone list is wrapped with true and an empty message; an empty
                            // list is still a success.
                            val chargesResponseModel = DeliveryChargesResponseModel(
                                true,
                                response.body()!!,
                                ""
                            )
                            mDeliveryChargesResponseLiveData.postValue(chargesResponseModel)
                        } else {
                            // On a non-200 status the zone list is null, so observers must check
                            // the flag first.
                            mDeliveryChargesResponseLiveData.postValue(
                                DeliveryChargesResponseModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures carry the exception's message instead of server text.
                    override fun onError(e: Throwable) {
                        mDeliveryChargesResponseLiveData.postValue(
                            DeliveryChargesResponseModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Fetches the ZipModel list through mService.getAllZipCodes and posts it to
     * mZipCodesResponseLiveData inside a ZipCodeResponseModel.
     */
    fun getAllRestrictedZipCodes(token: String) {
        val disposable =
            mService.getAllZipCodes(
                getHeaderToken(token)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<ArrayList<ZipModel>>>() {

                    override fun onSuccess(response: Response<ArrayList<ZipModel>>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The zip list is wrapped with true and an empty message; an empty
                            // list on 200 is a success.
                            val zipCodeResponseModel = ZipCodeResponseModel(
                                true,
                                response.body()!!,
                                ""
                            )
                            mZipCodesResponseLiveData.postValue(zipCodeResponseModel)
                        } else {
                            // A non-200 reply posts a null list with the server's error text.
                            mZipCodesResponseLiveData.postValue(
                                ZipCodeResponseModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures post a null list with the exception's message.
                    override fun onError(e: Throwable) {
                        mZipCodesResponseLiveData.postValue(
                            ZipCodeResponseModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }

    /**
     * Fetches a single order through the v2 endpoint, while cancelOrderById and
     * updateShippingLines use v3 for the same order id.
     */
    fun getOrdersDetails(token: String, orderId: String) {
        // Example: orderId "305" gives DEFAULT_SERVER_URL + "wp-json/wc/v2/orders/305".
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v2/orders/" + orderId
        val disposable =
            mService.getOrderById(
                getHeaderToken(token), url
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<PlaceOrderResponseModel>>() {

                    override fun onSuccess(response: Response<PlaceOrderResponseModel>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The single order is wrapped in a one-element list so it fits
                            // MyOrderResponseModel and can reuse mOrderListResponseLiveData, where
                            // it and a page from getMyOrders replace each other.
                            val list =
                                ArrayList<PlaceOrderResponseModel>().apply { add(response.body()!!) }
                            val myOrderResponseModel = MyOrderResponseModel(
                                true,
                                list,
                                ""
                            )
                            mOrderListResponseLiveData.postValue(myOrderResponseModel)
                        } else {
                            // On failure the list is null, as in getMyOrders.
                            mOrderListResponseLiveData.postValue(
                                MyOrderResponseModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures post a null list with the exception's message.
                    override fun onError(e: Throwable) {
                        mOrderListResponseLiveData.postValue(
                            MyOrderResponseModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


    /**
     * Fetches one product by id and posts it to mProductResponseLiveData inside a
     * ProductResponseModel.
     */
    fun getProductById(
        token: String,
        id: String
    ) {
        // Example: id "88" gives DEFAULT_SERVER_URL + "wp-json/wc/v2/products/88".
        val url =
            ApiConstants.DEFAULT_SERVER_URL + "wp-json/wc/v2/products/" + id
        val disposable =
            mService.getProductById(
                getHeaderToken(token),
                url
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<Response<ProductModel>>() {

                    override fun onSuccess(response: Response<ProductModel>) {
                        if (response.code() == HttpResponse.HTTP_OK.code) {
                            // The single product is wrapped in a one-element list because
                            // ProductResponseModel carries a list.
                            val arrayList =
                                ArrayList<ProductModel>().apply { add(response.body()!!) }
                            val productResponseModel = ProductResponseModel(true, arrayList, "")
                            mProductResponseLiveData.postValue(productResponseModel)
                        } else {
                            // A non-200 reply posts a null list with the server's error text.
                            mProductResponseLiveData.postValue(
                                ProductResponseModel(
                                    false,
                                    null,
                                    getErrorMessage(
                                        errorMsg = response.errorBody()!!.string()
                                    )
                                )
                            )
                        }
                    }

                    // Transport failures post a null list with the exception's message.
                    override fun onError(e: Throwable) {
                        mProductResponseLiveData.postValue(
                            ProductResponseModel(
                                false,
                                null,
                                e.localizedMessage
                            )
                        )
                    }

                })
        // Registered with the other subscriptions.
        mCompositeDisposable.add(disposable)
    }


}
