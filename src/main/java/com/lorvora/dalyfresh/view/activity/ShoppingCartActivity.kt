/*
 * Shows the cart saved as JSON in preferences, lets the user change quantities or remove items,
 * and works out a coupon discount. On start it loads the cart and requests all promo codes, and
 * when they arrive it fills in the totals and re-checks the stored coupon. Each quantity change or
 * removal rewrites the saved cart and runs the same check. A passing coupon is saved as the
 * applied code and as a CouponModel with its discount, and ordering goes to the address screen,
 * through login first for guests.
 */
package com.lorvora.dalyfresh.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.data.model.CouponModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.PromoCodeModel
import com.lorvora.dalyfresh.data.model.PromoCodeResposneModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.ShoppingCartAdapter
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_shopping_cart.*

import org.jetbrains.anko.alert


/**
 * Request code for the login screen, and onActivityResult moves on to AddressActivity only when
 * login returns RESULT_OK under it.
 */
const val LOGIN_REQUEST = 201

class ShoppingCartActivity : AppCompatActivity() ,OnCartRecycleItemClick, View.OnClickListener {

    /**
     * Cart contents parsed from the cartProduct preference. It is set only when the saved string
     * is non-empty, and quantity edits and removals change it in place before updateCart writes it
     * back.
     */
    lateinit var mListProducts: ArrayList<ProductModel>
    lateinit var mAdapterProduct: ShoppingCartAdapter
    private lateinit var mListPromo: ArrayList<PromoCodeModel>
    private lateinit var mViewModel: OrderViewModel
    /**
     * Code under check. It starts as the stored applied code, takes the lower-cased field text on
     * Apply, and is cleared by every failed check.
     */
    private var alreadyAppliedCoupon = ""
    private var tempPromoCode = ""
    /**
     * Discount from the last successful check, shown in offer_discount_textview and saved with the
     * code.
     */
    private var mCouponDiscount = 0.0
    private var alreadyApplied = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart)
        init()
    }

    override fun onResume() {
        super.onResume()
        getPref(this).applicationMode ="resume"
    }

    @SuppressLint("SetTextI18n")
    private fun init() {

        // Restoring the last applied code lets the cart re-check it once promo codes load, so a
        // coupon carries over when the cart is reopened.
        alreadyAppliedCoupon =getPref(this).appliedCouponCode
        progressBar.setImageResource(R.drawable.ic_loading)
        mViewModel = ViewModelProviders.of(this, OrderModelFactory(RestClient.makeRestService()))
            .get(OrderViewModel::class.java)
        // The saved coupon is reset to an empty code with "0" discount on every open and is
        // written again only if the re-check succeeds.
        getPref(this).couponDiscout =
            Gson().toJson(CouponModel("", "0"))
        (order_now_layout.background as GradientDrawable).setColor(ContextCompat.getColor(this, R.color.colorAccent))
        (start_shopping_textview.background as GradientDrawable).setColor(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )

        ///for add toolbar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // An empty preference string means no cart was ever saved, and a saved cart with an empty
        // list gets the same placeholder further down.
        if (getPref(this).cartProduct.isEmpty()) {
            shopping_cart_nestedscrollview.visibility = View.GONE
            cart_empty_placeholder_layout.visibility = View.VISIBLE
            layout_loading.visibility = View.GONE
        } else {
            mListProducts = Gson().fromJson(
                getPref(this).cartProduct,
                CartProductModel::class.java
            ).listOfProduct
            if (mListProducts.isNotEmpty()) {
                // Promo codes are fetched only for a non-empty cart, and handlePromoCodeResponse
                // relies on mListProducts, which is set just above.
                getAllPromoCode()
                shopping_cart_nestedscrollview.visibility = View.VISIBLE
                cart_empty_placeholder_layout.visibility = View.GONE
                product_recyclerview.layoutManager = LinearLayoutManager(this)
                mAdapterProduct = ShoppingCartAdapter(this, mListProducts, this)
                product_recyclerview.adapter = mAdapterProduct
            } else {
                shopping_cart_nestedscrollview.visibility = View.GONE
                cart_empty_placeholder_layout.visibility = View.VISIBLE

            }
        }


        // Promo code responses arrive through this observer, and null values are ignored.
        mViewModel.getPromoCodeListLiveData().observe(this, Observer {
            it?.let {
                handlePromoCodeResponse(it)
            }
        })
        start_shopping_textview.setOnClickListener(this)
        order_now_layout.setOnClickListener(this)
        have_promo_code_textview.setOnClickListener(this)
        promo_code_root_layout.setOnClickListener(this)
        close_promo_dailog_imageview.setOnClickListener(this)
        promo_code_apply_textview.setOnClickListener(this)

        updateShopClosedText()
    }

    private fun getAllPromoCode() {
        layout_loading.visibility = View.VISIBLE
        // The loading layout stays visible until handlePromoCodeResponse, invalidCodes or
        // successCodes hides it.
        mViewModel.getAllPromoCode(getPref(this).adminToken)
    }

    private fun handlePromoCodeResponse(response: PromoCodeResposneModel) {
        // A fresh list on each response means appliedCouponCode only ever compares against the
        // latest codes.
        mListPromo = arrayListOf()
        if (response.status) {
            // A true status is taken to mean listOfCodes is present.
            mListPromo.addAll(response.listOfCodes!!)

            total_item_textview.text =
                getString(R.string.items) + " (" + mListProducts.size + ")"

            total_price_textview.text = getTotalPrice()
            tax_excluding_total_textview.text = getTotalPrice()
            grand_total_textview.text = getTotalPrice()

            // Totals and codes are now in place, so the stored coupon can be re-checked against
            // them.
            appliedCouponCode()
        } else {
            layout_loading.visibility = View.GONE
            showSnakbar(this, response.mesage, shopping_cart_layout)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.start_shopping_textview -> {
                val gotoHome = Intent(this, HomeActivity::class.java)
                gotoHome.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(gotoHome)
            }

            R.id.order_now_layout -> {
                // The request type is set to "order" before branching, so the address flow sees
                // the same value whether or not login comes first.
                getPref(this).orderRequestType = "order"
                if (getPref(this).isLogin) {
                    startActivity(Intent(this, AddressActivity::class.java))
                } else {
                    startActivityForResult(Intent(this, LoginActivity::class.java).putExtra(IS_CALLBACK_REQUESTED,true), LOGIN_REQUEST)
                }

            }

            R.id.have_promo_code_textview -> {
                promo_code_root_layout.visibility = View.VISIBLE


            }

            R.id.close_promo_dailog_imageview -> {
                promo_code_root_layout.visibility = View.GONE
                promo_code_editetext.setText("")
                promocode_apply_error.text = ""

                // A shown discount other than "0" means a coupon is in effect, so the pending code
                // goes back to the stored one and anything typed and then closed is dropped.
                if (offer_discount_textview.text.toString() != "0") {
                    alreadyAppliedCoupon = getPref(this).appliedCouponCode
                }
            }

            R.id.promo_code_apply_textview -> {
                // Lower-cased before being compared with each PromoCodeModel.code, so a typed
                // "SAVE10" matches a stored "save10".
                alreadyAppliedCoupon = promo_code_editetext.text.toString().toLowerCase()
                appliedCouponCode()
            }
        }
    }

    /**
     * Checks alreadyAppliedCoupon in order: login and a non-empty code, a known code, expiry,
     * per-user usage, then the minimum amount and discount type, against either the whole cart or
     * only products in the coupon's categories. Failures go to invalidCodes and a pass goes to
     * successCodes, which keep the discount views and saved coupon in step.
     */
    private fun appliedCouponCode() {
        var isEmpty = true

        // 1. Check that promo codes are loaded
        if (mListPromo.isNotEmpty()) {
            val df = DecimalFormat("#.##")
            // With the pattern "#.##" and CEILING, discounts round up to two decimals, so 12.341
            // becomes 12.35.
            df.roundingMode = RoundingMode.CEILING

            // Only the first matching entry, codes[0], is used below.
            val codes = mListPromo.filter { code -> code.code == alreadyAppliedCoupon }

            var listOfAppliedPromoProducts = arrayListOf<ProductModel>()
            // Coupons need a logged-in user and a non-empty code, and anything else ends in the
            // login error at the bottom of this branch.
            if (getPref(this).isLogin && alreadyAppliedCoupon.isNotEmpty()) {
                isEmpty = if (codes.isNotEmpty()) {
                    val categoryIds = codes[0].product_categories
                    promocode_apply_error.visibility = View.GONE

                    //1. Should be same with discount pay either given by percentage or fixed
                    val discountType = codes[0].discount_type
                    mCouponDiscount = codes[0].amount.toDouble()
                    val currentUser =
                        Gson().fromJson(getPref(this).userData, AdminAuthResponseModel::class.java)

                    //2. For limited use check user
                    val usedBy = codes[0].used_by

                    // Counts this user's earlier uses: used_by ["5","9","5"] for user "5" gives
                    // two entries.
                    val usedByForCurrentUser = arrayListOf<String>()
                    for (item in usedBy) {
                        if (item == currentUser.user_id)
                            usedByForCurrentUser.add(item)
                    }
                    //3. Promoter's promo code expiry must be valid

                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val formattedDate = sdf.format(Date())
                    // Formatting and then parsing today's date drops the time of day, so it
                    // compares with date_expires at midnight of the same day.
                    val currentDate = sdf.parse(formattedDate)

                    var noExpirationDate = true
                    // With no expiry date, dateExpires falls back to today and noExpirationDate
                    // stays true, so the check below cannot reject the code.
                    val dateExpires = if (!codes[0].date_expires.isNullOrEmpty()) {
                        noExpirationDate = false
                        sdf.parse(codes[0].date_expires)
                    } else {
                        currentDate
                    }

                    // Equal dates compare as 0, so a code that expires today is already rejected.
                    if (dateExpires!!.compareTo(currentDate) <= 0 && !noExpirationDate) {
                        /* current date is passed the expiry date. */
                        invalidCodes(getString(R.string.invalid_promo_code_date_expire))
                        true

                    } else {
                        // 4. Promo code usage limits

                        val maxUsage = if (!codes[0].usage_limit_per_user.isNullOrEmpty()) {
                            codes[0].usage_limit_per_user.toInt()
                        } else {
                            // Without a per-user limit, the limit is set one above the user's
                            // count, so the next check always passes: 2 earlier uses give a limit
                            // of 3.
                            usedByForCurrentUser.size + 1
                        }
                        if (usedByForCurrentUser.size >= maxUsage) {
                            // Max usage by a user is reached
                            invalidCodes(getString(R.string.invalid_promo_code_limit_reached))
                            true
                        } else {

                            // 5. Check coupon minimum amount
                            if (categoryIds.isEmpty()) {
                                // An empty category list means the coupon covers the whole cart,
                                // which this branch handles.
                                val minAmount: Double = if (!codes[0].minimum_amount.isNullOrEmpty()) {
                                    codes[0].minimum_amount.toDouble()
                                } else {
                                    // Without a minimum, the threshold is one below the total, so
                                    // the strict check passes: a total of 50.0 gives 49.0.
                                    getTotalPrice().toDouble() - 1
                                }

                                // Strictly greater, so a total equal to minimum_amount fails.
                                if (getTotalPrice().toDouble() > minAmount) {

                                    // Apply on All product
                                    when (discountType) {
                                        "fixed_cart" -> {

                                            if (!codes[0].minimum_amount.isNullOrEmpty()) {
                                                mCouponDiscount = codes[0].amount.toDouble()
                                                grand_total_textview.text =
                                                    (getTotalPrice().toDouble() - mCouponDiscount).toString()

                                                successCodes(codes[0].code)
                                            } else {
                                                invalidCodes(
                                                    "Minimum purchase of " + codes[0].minimum_amount + " required."
                                                )
                                            }
                                        }

                                        "percent" -> {

                                            // A total of 80.0 with amount "15" gives 12.0 off and
                                            // a grand total of 68.0.
                                            mCouponDiscount = df.format(
                                                (getTotalPrice().toDouble() * codes[0].amount.toDouble() / 100)
                                            ).toDouble()
                                            grand_total_textview.text =
                                                (getTotalPrice().toDouble() - mCouponDiscount).toString()

                                            successCodes(codes[0].code)
                                        }
                                    }

                                } else {

                                    invalidCodes("Minimum purchase of " + codes[0].minimum_amount + " required.")
                                }
                                true

                            } else {
                                // Apply on products of the coupon's categories

                                for (id in categoryIds) {
                                    // The break below ends only the scan of one product's
                                    // categories, and the loops over products and coupon category
                                    // ids keep going.
                                    for (pro in mListProducts) {
                                        for (cat in pro.categories) {

                                            if (id == cat.id) {
                                                if (!codes[0].minimum_amount.isNullOrEmpty()) {
                                                    // With a minimum, each matching product's own line
                                                    // total must reach it: minimum "20" with a 7.5 item
                                                    // at quantity 3 gives 22.5 and qualifies.
                                                    if (pro.sale_price.toDouble() * pro.quantity >= codes[0].minimum_amount.toDouble()) {
                                                        listOfAppliedPromoProducts.add(pro)
                                                        break
                                                    } else
                                                        promocode_apply_error.text =
                                                            "Minimum purchase of " + codes[0].minimum_amount + " required"
                                                } else {

                                                    listOfAppliedPromoProducts.add(pro)
                                                    break
                                                }
                                            } else {
                                                // Each non-matching category overwrites the error
                                                // text, which is what invalidCodes shows later if no
                                                // product matched.
                                                promocode_apply_error.text =
                                                    getString(R.string.invalid_promo_code)
                                            }
                                        }
                                    }
                                }

                                if (listOfAppliedPromoProducts.isNotEmpty()) {

                                    // Apply on matched products
                                    when (discountType) {
                                        "fixed_cart" -> {

                                            if (!codes[0].minimum_amount.isNullOrEmpty()) {
                                                mCouponDiscount = codes[0].amount.toDouble()
                                                grand_total_textview.text =
                                                    (getTotalPrice().toDouble() - mCouponDiscount).toString()

                                                successCodes(codes[0].code)
                                            } else {
                                                invalidCodes("Minimum purchase of " + codes[0].minimum_amount + " required.")
                                            }
                                        }

                                        "percent" -> {
                                            val percentage = codes[0].amount

                                            var totalMatchedProductPrice = 0.0
                                            listOfAppliedPromoProducts.forEach {
                                                // The percentage applies only to matched lines:
                                                // lines of 10.0×2 and 5.0×1 with amount "10" give
                                                // 2.5 off.
                                                totalMatchedProductPrice    += it.sale_price.toDouble() * it.quantity * percentage.toDouble() / 100
                                            }

                                            Log.d("Test", "PercentageCoupon $totalMatchedProductPrice")

                                            mCouponDiscount =
                                                df.format(totalMatchedProductPrice).toDouble()

                                            grand_total_textview.text =
                                                (getTotalPrice().toDouble() - mCouponDiscount).toString()

                                            successCodes(codes[0].code)
                                        }

                                    }
                                } else {
                                    // Passes on whatever message the category scan left in
                                    // promocode_apply_error.
                                    invalidCodes(promocode_apply_error.text.toString())
                                }
                                true
                            }

                        }

                    }

                } else {
                    invalidCodes(getString(R.string.invalid_promo_code))
                    true
                }

            } else {
                invalidCodes(getString(R.string.invalid_promo_code_login_error))
                true
            }
        } else {

            // With no codes loaded, the shown and saved discount drop to zero and the offer row is
            // hidden, but the saved applied code is left as it is.
            getPref(this).couponDiscout =
                Gson().toJson(CouponModel("", "0"))
            offer_discount_textview.text =
                "0"
            mCouponDiscount = 0.0
            promocode_apply_error.text =
                getString(R.string.invalid_promo_code)
            promocode_apply_error.visibility = View.VISIBLE
            offer_layout.visibility = View.GONE

        }

        if (promo_code_editetext.text.toString().isEmpty() && isEmpty) {
            promocode_apply_error.text = ""
            promocode_apply_error.visibility = View.VISIBLE
        }

        layout_loading.visibility = View.GONE
    }

    /**
     * With text in the promo field, the failure is a typed attempt, so only the error is shown and
     * the earlier coupon stays. With an empty field, the failure comes from re-checking the stored
     * code, so the discount, saved coupon and applied code are all cleared.
     */
    private fun invalidCodes(invalidMessage: String) {
        if (promo_code_editetext.text.toString().isNotBlank()) {
            promocode_apply_error.text = invalidMessage
            promocode_apply_error.visibility = View.VISIBLE
            alreadyAppliedCoupon = ""

        } else {

            getPref(this).couponDiscout =
                Gson().toJson(CouponModel("", "0"))
            offer_discount_textview.text =
                "0"
            offer_layout.visibility = View.GONE
            getPref(this).appliedCouponCode = ""
            mCouponDiscount = 0.0
            promocode_apply_error.text = invalidMessage
            promocode_apply_error.visibility = View.VISIBLE
            alreadyAppliedCoupon = ""
        }

        layout_loading.visibility = View.GONE
    }

    /**
     * Closes the promo panel, shows the discount, saves it with the code, and records
     * alreadyAppliedCoupon as the applied code for later re-checks.
     */
    private fun successCodes(code: String) {
        promo_code_root_layout.visibility = View.GONE
        promo_code_editetext.setText("")
        promocode_apply_error.text = ""

        offer_layout.visibility = View.VISIBLE
        offer_discount_textview.text = mCouponDiscount.toString()

        getPref(this).couponDiscout = Gson().toJson(
            CouponModel(code, mCouponDiscount.toString())
        )
        getPref(this).appliedCouponCode = alreadyAppliedCoupon
        alreadyApplied = true

        layout_loading.visibility = View.GONE
    }

    private fun getTotalPrice(): String {
        var price = 0.0
        mListProducts.forEach {
            if (it.sale_price.isNotEmpty())
                price += it.sale_price.toDouble() * it.quantity
        }
        return price.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adapter callback keyed by action name and row position, and "product_click" does nothing.
     */
    override fun onClick(type: String, pos: Int) {
        when (type) {
            "product_click" -> {

            }

            "add_quantity" -> {
                mListProducts[pos].quantity = mListProducts[pos].quantity + 1
                mAdapterProduct.notifyDataSetChanged()
                updateCart()
            }

            "minus_quantity" -> {
                // Decreasing from 1 asks to remove the product instead of reaching 0.
                if (mListProducts[pos].quantity != 1) {
                    mListProducts[pos].quantity = mListProducts[pos].quantity - 1
                    mAdapterProduct.notifyDataSetChanged()
                    updateCart()
                } else {
                    removeProduct(pos)


                }
            }
            "remove" -> {
                removeProduct(pos)
            }

        }
    }

    private fun removeProduct(pos: Int) {
        // Nothing changes until the user confirms, and the list, saved cart and totals update only
        // in the positive button.
        alert(getString(R.string.remove_product_from_cart_confirmation)) {
            positiveButton(android.R.string.yes) {
                // User confirmed.

                mListProducts.removeAt(pos)
                mAdapterProduct.notifyDataSetChanged()
                updateCart()

                if (mListProducts.isNotEmpty()) {
                    shopping_cart_nestedscrollview.visibility = View.VISIBLE
                    cart_empty_placeholder_layout.visibility = View.GONE
                } else {
                    shopping_cart_nestedscrollview.visibility = View.GONE
                    cart_empty_placeholder_layout.visibility = View.VISIBLE
                    // An emptied cart also forgets the applied coupon, so it is not re-checked
                    // against a later cart.
                    getPref(this@ShoppingCartActivity).appliedCouponCode = ""

                }
            }
            negativeButton(android.R.string.no) { dialog ->
                // User cancelled.
                dialog.dismiss()
            }
        }.show()

    }

    /**
     * Saves the cart, re-checks the coupon against the new contents, then redraws the totals with
     * the updated discount.
     */
    fun updateCart() {
        getPref(this).cartProduct = Gson().toJson(
            CartProductModel(mListProducts)
        )
        appliedCouponCode()

        total_price_textview.text = getTotalPrice()
        tax_excluding_total_textview.text = getTotalPrice()
        // Subtracts the discount that appliedCouponCode just showed: a total of 40.0 with "4.0"
        // off shows 36.0.
        grand_total_textview.text =
            (getTotalPrice().toDouble() - offer_discount_textview.text.toString().toDouble()).toString()

        total_item_textview.text =
            getString(R.string.items) + " (" + mListProducts.size + ")"
    }

    private fun updateShopClosedText() {
        // Hours 9 through 20 inclusive hide the notice, so 20:59 still counts as open and 21:00
        // shows it.
        val time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        if (9 <= time && 20 >= time) {
            shop_closed_text.visibility = View.GONE
        } else
            shop_closed_text.visibility = View.VISIBLE

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK)
            startActivity(Intent(this, AddressActivity::class.java))
    }

    override fun onPause() {
        super.onPause()
        PreferencesHelper(this).applicationMode ="pause"
    }
}
