/*
 * Shows the order summary, price breakdown and payment choice, then places either a cart order or
 * a subscription. init reads shipping type, billing and shipping or pickup models from the intent,
 * and setData fills the screen from the cart or subscription JSON in preferences. For delivery,
 * the charges response sets the flat rate and free-shipping threshold and setAmountData recomputes
 * totals. Cash on delivery calls sendRequest at once; online payment opens Razorpay Checkout and
 * sendRequest runs from onPaymentSuccess. A placed cart order clears cart and coupon code, posts
 * recent meal-kit ids and opens the order summary.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.data.model.CouponModel
import com.lorvora.dalyfresh.data.model.DeliveryChargesResponseModel
import com.lorvora.dalyfresh.data.model.LoginBillingModel
import com.lorvora.dalyfresh.data.model.MealKitInfoRequestModel
import com.lorvora.dalyfresh.data.model.MetaData
import com.lorvora.dalyfresh.data.model.PickUpModel
import com.lorvora.dalyfresh.data.model.PlaceOrderRequestModel
import com.lorvora.dalyfresh.data.model.PlaceOrderResponseModel
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionRequestModel
import com.lorvora.dalyfresh.data.model.ProductItemModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ResposeModel
import com.lorvora.dalyfresh.data.model.ShippingModel
import com.lorvora.dalyfresh.data.model.ShippingZoneModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.SubscriptionDetailModel
import com.lorvora.dalyfresh.data.model.SubscriptionProductModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.ONHOLD
import com.lorvora.dalyfresh.view.adapter.PROCESSING
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodel.SubscriptionViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory
import com.lorvora.dalyfresh.viewmodelfactory.SubscriptionModelFactory
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_make_payment.*

import org.json.JSONObject


const val ARGS_BILLING_DATA = "billing_data"
const val ARGS_PICKUP_DATA = "pickup_data"
const val ARGS_SHIPPING_ADDRESS = "shipping address"
/**
 * Boolean extra: true for home delivery, false for pickup, which then also needs ARGS_PICKUP_DATA.
 */
const val ARGS_SHIPPING_TYPE = "shipping_type"
/**
 * method_id values in the shipping-zone data: the flat rate supplies the delivery fee and free
 * shipping the minimum order amount.
 */
const val FLAT_RATE = "flat_rate"
const val FREE_SHIPPING = "free_shipping"

class MakePaymentActivity : AppCompatActivity(), View.OnClickListener, PaymentResultListener,
    RadioGroup.OnCheckedChangeListener {


    private lateinit var mPickupModel: PickUpModel
    private lateinit var mShippingModel: ShippingModel
    private lateinit var mBillingModel: LoginBillingModel
    /**
     * Cash on delivery until the online radio is checked.
     */
    private var isCod = true
    private var isOrderDeliverable = false
    private lateinit var mListProducts: ArrayList<ProductModel>
    private lateinit var mViewModel: OrderViewModel
    private lateinit var mViewModelSubscription: SubscriptionViewModel
    private lateinit var mPlaceOrderResponseModel: PlaceOrderResponseModel
    private lateinit var mFlatRate: ShippingZoneModel
    private lateinit var mFreeShipping: ShippingZoneModel
    /**
     * Whole currency units from toInt; stays 0 for pickup and until the charges arrive, and
     * setAmountData resets it to 0 once the order reaches mMinAmount.
     */
    private var mDeliveryCharges = 0
    /**
     * While this is 0 every total counts as reaching the threshold, which holds until the charges
     * response arrives.
     */
    private var mMinAmount = 0
    /**
     * Assigned in sendRequest and reused by postMealKitIdForRecipe after the order is placed, so
     * that order of calls is required.
     */
    private lateinit var mListMealKitId: ArrayList<String>
    private lateinit var mCouponModel: CouponModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_payment)
        init()
    }

    override fun onResume() {
        super.onResume()
        getPref(this).applicationMode = "resume"
    }

    private fun init() {
        // Code "" with discount "0" means no coupon; a stored value that is non-empty and not "0"
        // is parsed as CouponModel JSON.
        mCouponModel = CouponModel("", "0")
        if (getPref(this).couponDiscout.isNotEmpty() && getPref(this).couponDiscout != "0") {
            mCouponModel = Gson().fromJson<CouponModel>(
                getPref(this).couponDiscout,
                CouponModel::class.java
            )
        }
        mViewModel = ViewModelProviders.of(
            this,
            OrderModelFactory(RestClient.makeRestService())
        )[OrderViewModel::class.java]
        mViewModelSubscription = ViewModelProviders.of(
            this,
            SubscriptionModelFactory(RestClient.makeRestService())
        )[SubscriptionViewModel::class.java]
        progressBar.setImageResource(R.drawable.ic_loading)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        if (intent != null) {
            // A missing extra reads as false, i.e. pickup; delivery charges are fetched only for
            // delivery.
            isOrderDeliverable = intent.getBooleanExtra(ARGS_SHIPPING_TYPE, false)
            mBillingModel = intent.getSerializableExtra(ARGS_BILLING_DATA) as LoginBillingModel
            mShippingModel = intent.getSerializableExtra(ARGS_SHIPPING_ADDRESS) as ShippingModel
            if (!isOrderDeliverable) {
                mPickupModel = intent.getSerializableExtra(ARGS_PICKUP_DATA) as PickUpModel
            } else
                getDeliveryChargesDetails()
        }
        // Runs before the charges arrive, so delivery totals first show without a fee and are
        // recomputed in handleDeliveryChargesData.
        setData()
        mViewModel.getOrderPlaceLiveData().observe(this, Observer { model ->
            if (model != null) handleOrderPlaceResponse(model)
        })
        mViewModel.getDeliveryChargesDetailsLiveData().observe(this, Observer { model ->
            if (model != null) handleDeliveryChargesData(model)
        })
        mViewModel.getCustomerUpdateLiveData().observe(this, Observer { model ->
            if (model != null) handleMealKitUpdate(model)
        })
        mViewModelSubscription.getPlaceSubscriptionLiveData().observe(this,Observer{model->
            if(model != null)
                handleSubscrionPlaceResponse(model)
        })
        place_order_textview.setOnClickListener(this)
        layout_loading.setOnClickListener(this)
        radio_group_payment.setOnCheckedChangeListener(this)
    }


    private fun getDeliveryChargesDetails() {
        layout_loading.visibility = View.VISIBLE
        mViewModel.getDeliveryChargesDetails(getPref(this).adminToken)
    }

    /**
     * Handles the delivery charges response: reads the flat rate cost and the free shipping minimum amount.
     * @param response DeliveryChargesResponseModel containing the shipping zone methods
     */
    private fun handleDeliveryChargesData(response: DeliveryChargesResponseModel) {
        layout_loading.visibility = View.GONE

        // Cost and minimum amount pass through toInt, so they must be whole-number strings, e.g.
        // "40" gives 40.
        if (response.status) {
            val listFlatRate =
                response.data!!.filter { t ->
                    t.method_id == FLAT_RATE
                }
            if (listFlatRate.isNotEmpty()) {
                mFlatRate = listFlatRate[0]
                mDeliveryCharges = listFlatRate[0].settings.cost.value.toInt()
            }
            val listFreeShipping =
                response.data!!.filter { t ->
                    t.method_id == FREE_SHIPPING
                }
            if (listFreeShipping.isNotEmpty()) {
                mFreeShipping = listFreeShipping[0]
                mMinAmount = listFreeShipping[0].settings.min_amount.value.toInt()
            }

        } else {
            showSnakbar(this, response.message, make_payment_layout)
        }
        // Runs on failure too, with the fee and threshold still 0.
        setAmountData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both JSON strings are parsed, then the order type picks the list; subscription mode hides
     * the online option, leaving cash on delivery.
     */
    private fun setData() {
        var model =
            Gson().fromJson<CartProductModel>(getPref(this).cartProduct, CartProductModel::class.java)
        var subscriptionModel =
            Gson().fromJson<SubscriptionProductModel>(getPref(this).subscriptionProduct, SubscriptionProductModel::class.java)
        mListProducts = ArrayList()

        if(getPref(this).orderRequestType == "subscription"){
            mListProducts = subscriptionModel.listOfProducts
            radio_btn_online_payment.visibility= View.GONE

            place_order_textview.text = resources.getString(R.string.confirm_subscribe)
        } else {

            mListProducts = model.listOfProduct
            radio_btn_online_payment.visibility= View.VISIBLE
            place_order_textview.text = resources.getString(R.string.place_order_button_text)

        }

        if (isOrderDeliverable) {
            address_detail_layout.visibility = View.VISIBLE
            name_textview.text =
                "${mShippingModel.first_name} ${mShippingModel.last_name}"
            address_line_1_textview.text = mShippingModel.address_1
            if (mShippingModel.address_2.isNotEmpty()) {
                address_line_2_textview.visibility = View.VISIBLE
                address_line_2_textview.text = mShippingModel.address_2
            } else
                address_line_2_textview.visibility = View.GONE
            city_name_textview.text = "${mShippingModel.city} - ${mShippingModel.postcode}"
            state_name_textview.text = mShippingModel.state
            // Counts list entries, not units: entries with quantities 3 and 1 show "(2)".
            total_item_textview.text = "${getString(R.string.items)} (${mListProducts.size})"
            total_price_textview.text = getTotalPrice()
            if(getPref(this).orderRequestType == "subscription")
                tax_excluding_total_textview.text = getPref(this).setSubscriptionTotal
            else
                tax_excluding_total_textview.text = getTotalPrice()
            grand_total_textview.text = getTotalPrice()
            setCouponValueWithDelieveryCharges()

        } else {
            delievr_or_pickup_textview.text = getString(R.string.pick_up_from)
            address_detail_layout.visibility = View.GONE
            name_textview.text = mPickupModel.title
            total_item_textview.text = "${getString(R.string.items)} (${mListProducts.size})"
            total_price_textview.text = getTotalPrice()
            if(getPref(this).orderRequestType == "subscription")
                tax_excluding_total_textview.text = getPref(this).setSubscriptionTotal
            else
                tax_excluding_total_textview.text = getTotalPrice()
            grand_total_textview.text = getTotalPrice()
            setCouponValue()
        }
    }

    /**
     * The response is not inspected; any result thanks the user and opens the subscription summary
     * while this screen stays on the stack.
     */
    private fun handleSubscrionPlaceResponse(response: ResposeModel){

        Toast.makeText(this,"Thank you for subscribing.",Toast.LENGTH_LONG).show()
        startActivity(Intent(this,SubscriptionSummaryDetailActivity::class.java))

    }

    /**
     * Example: threshold 500, fee 40, total "300.0" shows fee "40" and grand total "340.0"; a
     * total of "600.0" zeroes the fee and shows "600.0". The title changes with the case, and the
     * coupon is then applied on top.
     */
    private fun setAmountData() {
        if (isOrderDeliverable) {
            total_price_textview.text = getTotalPrice()
            tax_excluding_total_textview.text = getTotalPrice()
            grand_total_textview.text = getTotalPrice()

//            Handle If order amount below min amount to free delivery .
            if (getTotalPrice().toDouble() < mMinAmount) {
                delivery_charges_textview.text = mDeliveryCharges.toString()
                grand_total_textview.text = (getTotalPrice().toDouble() + mDeliveryCharges).toString()
                title = "Select Payment Method"
            } else {
                // Zeroing here also removes the fee from sendRequest and the online payment
                // amount.
                mDeliveryCharges = 0
                delivery_charges_textview.text = "0"
                title = "Make Payment"
            }
            setCouponValueWithDelieveryCharges()

        } else {
            total_price_textview.text = getTotalPrice()
            if(getPref(this).orderRequestType == "subscription") {
                tax_excluding_total_textview.text = getPref(this).setSubscriptionTotal
                grand_total_textview.text = getTotalPrice()
            }else {
                tax_excluding_total_textview.text = getTotalPrice()
                grand_total_textview.text = getTotalPrice()
            }
            setCouponValue()
        }
    }

    /**
     * A "0" discount hides the offer; otherwise the grand total is total minus discount, e.g.
     * 300.0 - 50 gives "250.0", with no floor applied.
     */
    private fun setCouponValue() {
        if (mCouponModel.discount == "0") {
            offer_layout.visibility = View.GONE
        } else {
            offer_layout.visibility = View.VISIBLE
            offer_discount_textview.text = mCouponModel.discount
            grand_total_textview.text =
                (getTotalPrice().toDouble() - mCouponModel.discount.toDouble()).toString()
        }
    }

    /**
     * Same as setCouponValue plus the fee, e.g. (300.0 + 40) - 50 gives "290.0"; the fee is 0 once
     * free delivery applies.
     */
    private fun setCouponValueWithDelieveryCharges() {
        if (mCouponModel.discount == "0") {
            offer_layout.visibility = View.GONE
        } else {
            offer_layout.visibility = View.VISIBLE
            offer_discount_textview.text = mCouponModel.discount
            grand_total_textview.text =
                ((getTotalPrice().toDouble() + mDeliveryCharges) - mCouponModel.discount.toDouble()).toString()
        }
    }

    /**
     * Subscription mode returns the stored subscription total; otherwise it sums sale_price times
     * quantity, e.g. "50" x 2 plus "20" x 1 gives "120.0". Each sale_price must parse as a double,
     * and the result uses Double.toString, so whole sums end in ".0".
     */
    private fun getTotalPrice(): String {
        var total = 0.0

        if (getPref(this).orderRequestType == "subscription") {
             total = getPref(this).setSubscriptionTotal.toDouble()
        } else{
            for (model in mListProducts) {
                total += model.sale_price.toDouble() * model.quantity
            }
        }
        return total.toString()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.place_order_textview -> {
                // Cash on delivery sends the order at once as ONHOLD; online payment totals price,
                // fee and discount, rounds and opens Checkout.
                if (isCod) {
                    sendRequest("cod", "Cash on delivery", "", ONHOLD)
                } else if(!isCod){

                    // "#.##" with CEILING rounds up to two decimals and drops zero fractions:
                    // 120.001 gives "120.01" and 120.0 gives "120".
                    var df = DecimalFormat("#.##")
                    df.roundingMode = RoundingMode.CEILING
                    val name = "${mBillingModel.first_name} ${mBillingModel.last_name}"
                    val desc = "Daly Fresh Payment"
                    val amount =
                        df.format((getTotalPrice().toDouble() + mDeliveryCharges) - mCouponModel.discount.toDouble())
                    val email = mBillingModel.email.toString()
                    val contact = mBillingModel.phone.toString()
                    startPayment(name, desc, amount,email, contact)

                }
            }
        }
    }

    /**
     * http_status decides success. The meal-kit post uses ids collected in sendRequest; the cart
     * and applied coupon code are cleared; finish keeps back navigation from returning to a placed
     * order.
     */
    private fun handleOrderPlaceResponse(response: PlaceOrderResponseModel) {
        layout_loading.visibility = View.GONE
        if (response.http_status) {
            postMealKitIdForRecipe()
            mPlaceOrderResponseModel = response
            getPref(this).cartProduct = ""
            getPref(this).appliedCouponCode = ""
            val intent = Intent(this, OrderSummaryActivity::class.java)
            intent.putExtra(ARGS_ORDER_DETAILS, mPlaceOrderResponseModel)
            startActivity(intent)
            finish()
        } else
            showSnakbar(this, response.message, make_payment_layout)

    }

    /**
     * Merges the saved recipe ids with this order's meal-kit ids, dropping the saved ones when the
     * order has three or more. The joined list is reversed, duplicates keep their first occurrence
     * and at most three remain. Example: saved "1, 2" and new ids 3 and 1 give 1,2,3,1, reversed
     * 1,3,2,1, unique 1,3,2, sent as "1,3,2".
     */
    private fun postMealKitIdForRecipe() {
        var strListMealKitId = ""
        val strMealKitIdForSave =   if (getPref(this).recipeOrderIds.isNotEmpty()) {
            var savedIdList = getPref(this).recipeOrderIds.split(",").map { str -> str.trim() }
            val listMealIds = ArrayList<String>()
            listMealIds.addAll(savedIdList)
            if (mListMealKitId.size >= 3) {
                listMealIds.clear()
            }
            if (mListMealKitId.isNotEmpty()) {
                listMealIds.addAll(mListMealKitId)
            }
            var strMealKitId = ""
            for (id in listMealIds) {
                strMealKitId = "$strMealKitId$id,"
            }

            strMealKitId = strMealKitId.substringBeforeLast(",")

            strMealKitId

        } else {

            var strMealKitId = ""
            for (id in mListMealKitId) {
                strMealKitId = "$strMealKitId$id,"
            }

            strListMealKitId = strMealKitId.substringBeforeLast(",")

            strListMealKitId

        }
        // The list is reused to hold the merged result.
        mListMealKitId.clear()
        val splitedListMealKitId = strMealKitIdForSave.split(",").map { str -> str.trim() }
        val uniqueMealKitList = ArrayList<String>()
        val reverseListMealKit = ArrayList<String>()
        reverseListMealKit.addAll(splitedListMealKitId)
        reverseListMealKit.reverse()
        for (id in reverseListMealKit) {
            if (!uniqueMealKitList.contains(id)) {
                uniqueMealKitList.add(id)
            }
        }
        if (uniqueMealKitList.size > 3) {
            mListMealKitId.addAll(uniqueMealKitList.subList(0, 3))
        } else {
            mListMealKitId.addAll(uniqueMealKitList)
        }

        var strFromListMealKitId = ""
        for (id in mListMealKitId) {
            strFromListMealKitId = "$strFromListMealKitId$id,"
        }

        strFromListMealKitId = strFromListMealKitId.substringBeforeLast(",")
        // Sent as customer meta data under MY_RECIPE_ID, the key AddressActivity reads back into
        // recipeOrderIds; the preference itself is not updated here.
        val metaData = MetaData(MY_RECIPE_ID, strFromListMealKitId)
        val listMetaData = ArrayList<MetaData>()
        listMetaData.add(metaData)
        val mealKitInfoRequestModel = MealKitInfoRequestModel(listMetaData)
        val model =
            Gson().fromJson<AdminAuthResponseModel>(
                getPref(this).userData,
                AdminAuthResponseModel::class.java
            )
        mViewModel.updateMealKitInfo(model.user_id.toInt(), getPref(this).adminToken, mealKitInfoRequestModel)

    }

    /**
     * Only a failed update is shown; success is just logged.
     */
    private fun handleMealKitUpdate(response: SignUpResponseModel) {
        Log.d("test", "data -->$response")
        if (!response.status) {
            showSnakbar(this, response.message, make_payment_layout)
        }
    }

    override fun onPause() {
        super.onPause()
        PreferencesHelper(this).applicationMode = "pause"
    }

    /**
     * Only toggles isCod; the payment path is chosen when the order button is tapped.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radio_btn_cash_on_delivery -> {
                isCod = true
            }
            R.id.radio_btn_online_payment -> {
                isCod = false
            }
        }
    }

    /**
     * Each line item carries sale_price times quantity as its total, e.g. "50" x 2 gives "100.0",
     * tax "0" and the variation_id; ids of meal-kit products are collected. The shipping line and
     * coupon list are then built, and the order type picks subscription or cart placement.
     */
    private fun sendRequest(
        payment_method: String,
        payment_title: String,
        transaction_id: String,
        status: String
    ) {
        mListMealKitId = ArrayList()
        layout_loading.visibility = View.VISIBLE
        val model =
            Gson().fromJson<AdminAuthResponseModel>(
                getPref(this).userData,
                AdminAuthResponseModel::class.java
            )
        val listProductItem = ArrayList<ProductItemModel>()
        for (productModelData in mListProducts) {
            if (productModelData.isMealKitProduct) {
                mListMealKitId.add(productModelData.id.toString())
            }
            listProductItem.add(
                ProductItemModel(
                    productModelData.id,
                    productModelData.quantity,
                    productModelData.name,
                    (productModelData.sale_price.toDouble() * productModelData.quantity).toString(),
                    "0",productModelData.variation_id)
            )
        }

        val listPickupData = ArrayList<PickUpModel>()
        val deliveryCharges: String
        if (isOrderDeliverable) {
            deliveryCharges = mDeliveryCharges.toString()
            // Below the threshold the flat-rate zone becomes the shipping line, so mFlatRate must
            // have been set from the charges response; at or above it a fixed free-shipping line
            // is used.
            if (getTotalPrice().toDouble() < mMinAmount) {
                listPickupData.add(
                    PickUpModel(
                        mFlatRate.title,
                        mFlatRate.title,
                        mFlatRate.method_id,
                        mFlatRate.instance_id.toString(),
                        mFlatRate.settings.cost.value,
                        "0",
                        false
                    )
                )
            } else {
                listPickupData.add(
                    PickUpModel(
                        "Free shipping",
                        "Free shipping",
                        FREE_SHIPPING,
                        "6",
                        "0.00",
                        "0.00",
                        false
                    )
                )
            }

        } else {
            // Pickup adds no charge: the model's totals are zeroed and the fee sent is "0".
            mPickupModel.total = "0"
            mPickupModel.total_tax = "0"
            listPickupData.add(mPickupModel)
            deliveryCharges = "0"
        }



        val listCouponData = ArrayList<CouponModel>()

        // The coupon is sent only with a non-empty code.
        if (mCouponModel.code.isNotEmpty()) {
            listCouponData.add(mCouponModel)
        }

        // A subscription sends one request for the first product only, with the schedule from the
        // stored subscriptionDetails JSON, the billing address and the first shipping line. The
        // amount is subscription total plus fee minus discount, e.g. 300 + 0 - 0 gives "300.0".
        // variation_id must parse as Int, which is "0" for simple products.
        if(getPref(this).orderRequestType == "subscription"){

            var subscriptionDetailsModel =
                Gson().fromJson<SubscriptionDetailModel>(getPref(this).subscriptionDetails, SubscriptionDetailModel::class.java)

            val requestModel = PlaceSubscriptionRequestModel(model.user_id.toInt(),
                listProductItem[0].product_id,listProductItem[0].variation_id.toInt(),listProductItem[0].quantity,payment_method,
                subscriptionDetailsModel.start_dt,subscriptionDetailsModel.frequency,subscriptionDetailsModel.delivery_time,
                subscriptionDetailsModel.sun,subscriptionDetailsModel.mon,subscriptionDetailsModel.tue,
                subscriptionDetailsModel.wed,subscriptionDetailsModel.thurs,subscriptionDetailsModel.fri,
                subscriptionDetailsModel.sat,mBillingModel.first_name,mBillingModel.last_name,mBillingModel.address_1,
                mBillingModel.address_2,mBillingModel.city,mBillingModel.postcode,mBillingModel.state,
                mBillingModel.country,listPickupData[0].method_id,listPickupData[0].title,listPickupData[0].total.toFloat()
            ,mBillingModel.phone,mBillingModel.email,(getPref(this).setSubscriptionTotal.toDouble()+mDeliveryCharges-mCouponModel.discount.toDouble()).toString())

            // The result goes to handleSubscrionPlaceResponse, so the cart clearing and meal-kit
            // post of the cart flow do not run here.
            mViewModelSubscription.placeSubscriptionOrder(requestModel)

        } else {

            //Place the order on the server.
            val placeOrderRequest = PlaceOrderRequestModel(
                payment_method,
                status,
                payment_title,
                model.user_id,
                mBillingModel,
                mShippingModel,
                deliveryCharges,
                mCouponModel.discount,
                listPickupData,
                listProductItem,
                listCouponData,
                transaction_id
            )

            // The result goes to handleOrderPlaceResponse.
            mViewModel.placeOrder(getPref(this).adminToken, placeOrderRequest)
        }
    }

    private fun startPayment(name: String, des: String, amount: String, email:String, contact: String) {
        // Clears the previous Checkout user data before opening a new payment.
        Checkout.clearUserData(this)
        val checkout = Checkout()
        try {
            val options = JSONObject()
            checkout.setImage(R.mipmap.ic_launcher)
            options.put("name", name)
            options.put("description", des)
            options.put("currency", "INR")

            val split = amount.split(".")
            var first = ""
            var last = "00"
            // Builds the amount in currency subunits: "120.5" becomes "1205" plus a padding zero,
            // "12050"; "120.25" gives "12025"; "120" with no fraction gets "00", giving "12000".
            if (split.size == 2) {
                first = split[0]
                last = split[1]
            } else {
                first = split[0]
            }
            first += last

            if (last.length == 1) {
                first += "0"
            }

            options.put("amount", first)//pass amount in currency subunits
            options.put("theme.color","#285A63")

            // Emails containing the placeholder email string are not prefilled.
            if (!email.contains(getString(R.string.temp_email_id))){
                options.put("prefill.email", email)
            }

            options.put("prefill.contact", contact)

            checkout.open(this, options)
        } catch (e: Exception) {
        }

    }

    /**
     * No order is placed; the overlay is hidden and the user can tap the order button again.
     */
    override fun onPaymentError(code: Int, response: String?) {
        layout_loading.visibility = View.GONE
        Toast.makeText(this, R.string.payment_error, Toast.LENGTH_LONG).show()
    }

    /**
     * The payment id becomes the transaction id and the order status PROCESSING; the toast shows
     * while the order request is still pending.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?) {
        sendRequest("razorpay","Credit Card\\/Debit Card\\/NetBanking",razorpayPaymentID.toString(),PROCESSING)
        Toast.makeText(this, R.string.payment_success, Toast.LENGTH_LONG).show()
    }
}
