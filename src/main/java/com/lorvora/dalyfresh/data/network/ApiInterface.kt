/*
 * Declares the Retrofit endpoints the app calls on its shop backend. Each call returns an RxJava
 * Single that emits the whole Response. Non-2xx statuses therefore arrive as normal values, and
 * callers must check the code and body themselves. Most calls take a header map built by the
 * caller. Endpoints whose path depends on an id take a complete URL through @Url, so the caller
 * builds that path. Paths that start with a slash resolve against the host root, not the base
 * URL's path.
 */
package com.lorvora.dalyfresh.data.network

import com.lorvora.dalyfresh.data.model.AdminAuthRequest
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CancelOrderRequest
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.data.model.CustomerDetailsModel
import com.lorvora.dalyfresh.data.model.MealKitInfoRequestModel
import com.lorvora.dalyfresh.data.model.PickUpModel
import com.lorvora.dalyfresh.data.model.PlaceOrderRequestModel
import com.lorvora.dalyfresh.data.model.PlaceOrderRequestModeltemp
import com.lorvora.dalyfresh.data.model.PlaceOrderResponseModel
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionRequestModel
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionResponseModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.PromoCodeModel
import com.lorvora.dalyfresh.data.model.ResposeModel
import com.lorvora.dalyfresh.data.model.ShippingZoneModel
import com.lorvora.dalyfresh.data.model.SignUpRequestModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.SignUpWithoutPasswordRequestModel
import com.lorvora.dalyfresh.data.model.SubscriptionModel
import com.lorvora.dalyfresh.data.model.SubscriptionRequestModel
import com.lorvora.dalyfresh.data.model.UpdateAddressRequestModel
import com.lorvora.dalyfresh.data.model.ZipModel

import io.reactivex.Single

import java.util.ArrayList

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterface {

    /**
     * This listing is paged: the caller passes page and per_page as strings, and orderby names the
     * server's sort field.
     */
    @GET("wp-json/wc/v2/products/categories/?")
    fun getAllCategories(@HeaderMap headers: Map<String, String>,
                         @Query("per_page") perPage: String,
    @Query("orderby") orderby: String
    ,@Query("page") page: String): Single<Response<ArrayList<CategoModel>>>
/**
 * Hits the same endpoint as getAllCategories, narrowed by the parent query to one category's
 * children.
 */
@GET("wp-json/wc/v2/products/categories/?")
fun getSubCategories(@HeaderMap headers: Map<String, String>, @Query("parent") parentId: String,
                     @Query("per_page") perPage: String,
    @Query("orderby") orderby: String, @Query("page") page: String)

            : Single<Response<ArrayList<CategoModel>>>
    @GET("/wp-json/wc/v2/products/?")
    fun getProductByCategory(@HeaderMap headers: Map<String, String>
     , @Query("category") category: String,      @Query("per_page") per_page: String,
                             @Query("page") page: String)  : Single<Response<ArrayList<ProductModel>>>


    @GET()
    fun getProductById(@HeaderMap headers: Map<String, String>, @Url url: String)
            : Single<Response<ProductModel>>
    /**
     * Registration posts to v3 of the customers path, while checkIsUserExist reads v2.
     */
    @POST("wp-json/wc/v3/customers")
    fun doRegisterUser(@HeaderMap headers: Map<String, String>,
        @Body loginRequestmodel: SignUpRequestModel
    ): Single<Response<SignUpResponseModel>>
    /**
     * Returns the customers matching search as a list, which may be empty.
     */
    @GET("wp-json/wc/v2/customers?")
    fun checkIsUserExist(
        @HeaderMap headers: Map<String, String>
        ,@Query("search") search: String
    ): Single<Response<ArrayList<SignUpResponseModel>>>

    @GET
    fun getCustomerDetailsById(@HeaderMap headers: Map<String, String>, @Url url: String)
            : Single<Response<CustomerDetailsModel>>
    /**
     * placeOrder and placeOrdertemp post to the same orders path and differ only in the body model
     * that gets serialized.
     */
    @POST("/wp-json/wc/v3/orders")
    fun placeOrder(@HeaderMap headers: Map<String, String>,@Body request: PlaceOrderRequestModel)
    : Single<Response<PlaceOrderResponseModel>>

    @POST("/wp-json/wc/v3/orders")
    fun placeOrdertemp(@HeaderMap headers: Map<String, String>,@Body request: PlaceOrderRequestModeltemp)
   : Single<Response<PlaceOrderResponseModel>>

/**
 * Shipping zone 1 is fixed in the path. getAllPickUps reads the same zone's methods through v3
 * into a different model.
 */
@GET("wp-json/wc/v2/shipping/zones/1/methods")
fun getDeliveryChargesDetails(@HeaderMap headers: Map<String, String>)
: Single<Response<ArrayList<ShippingZoneModel>>>


    @GET("wp-json/wc/v2/shipping/zones/1/locations")
    fun getAllZipCodes(@HeaderMap headers: Map<String, String>): Single<Response<ArrayList<ZipModel>>>
    @GET("wp-json/wc/v3/shipping/zones/1/methods")
    fun getAllPickUps(@HeaderMap headers: Map<String, String>): Single<Response<ArrayList<PickUpModel>>>

/**
 * The caller supplies the order's URL, and the reply is parsed as PlaceOrderResponseModel.
 */
@PUT
fun cancelOrder(@HeaderMap headers: Map<String, String>, @Url url: String
                          , @Body requestmodel: CancelOrderRequest):
        Single<Response<PlaceOrderResponseModel>>

@PUT
    fun updateShippingLine(@HeaderMap headers: Map<String, String>, @Url url: String
                    , @Body requestmodel: PickUpModel):
            Single<Response<PlaceOrderResponseModel>>

@PUT
    fun updateCustomerDetails(@HeaderMap headers: Map<String, String>, @Url url: String
 , @Body requestmodel: SignUpRequestModel):
    Single<Response<SignUpResponseModel>>

    /**
     * Same PUT shape as updateCustomerDetails, differing only in the body model sent.
     */
    @PUT
    fun updateCustomerDetailsWithoutPassword(@HeaderMap headers: Map<String, String>, @Url url: String
, @Body requestmodel: SignUpWithoutPasswordRequestModel):
Single<Response<SignUpResponseModel>>

    @PUT
    fun updateCustomerDetailsWithMealKit(@HeaderMap headers: Map<String, String>, @Url url: String
                           , @Body requestmodel: MealKitInfoRequestModel):
            Single<Response<SignUpResponseModel>>

    @PUT()
    fun updateShippingAddress(@HeaderMap headers: Map<String, String>, @Url url: String
                              , @Body requestmodel: UpdateAddressRequestModel):
            Single<Response<SignUpResponseModel>>


    /**
     * getOrderById parses one order and getUserOrderById parses a list, both from a URL the caller
     * builds.
     */
    @GET
    fun getOrderById(@HeaderMap headers: Map<String, String>,
                          @Url url: String
    )        : Single<Response<PlaceOrderResponseModel>>
    @GET
    fun getUserOrderById(@HeaderMap headers: Map<String, String>,
                          @Url url: String
    )        : Single<Response<ArrayList<PlaceOrderResponseModel>>>
    /**
     * The subscription calls and getAuthToken take no header map, so they carry only headers the
     * HTTP client adds by itself.
     */
    @POST("wp-json/dfsubscription/v1/check")
    fun getSubscriptions(         @Body subscriptionRequest: SubscriptionRequestModel)      : Single<Response<ArrayList<SubscriptionModel>>>

    @GET
    fun getSubscriptionById(         @Url url: String   ) : Single<Response<ArrayList<PlaceSubscriptionResponseModel>>>

    /**
     * This cancellation is sent as a GET to the caller's URL, with no body.
     */
    @GET
    fun cancelSubscriptionById(         @Url url: String   ) : Single<Response<PlaceSubscriptionResponseModel>>

    @GET("wp-json/wc/v3/coupons")
    fun getPromoCodes(@HeaderMap headers: Map<String, String>): Single<Response<ArrayList<PromoCodeModel>>>

    @POST("wp-json/dfsubscription/v1/add")
    fun placeSubscriptionOrder(@Body placeSubscriptionRequestModel: PlaceSubscriptionRequestModel): Single<Response<ResposeModel>>

    @GET
    fun searchProduct(@HeaderMap headers: Map<String, String>, @Url url: String
    ): Single<Response<ArrayList<ProductModel>>>



    /**
     * Posts credentials to the token path, which the leading slash resolves at the host root.
     */
    @POST("/wp-json/jwt-auth/v1/token")
    fun getAuthToken(@Body request: AdminAuthRequest): Single<Response<AdminAuthResponseModel>>
}
