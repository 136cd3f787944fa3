/*
 * Base activity that subclasses extend to get a product-detail dialog that adds the product to the
 * cart or starts a subscription. showProductDetailDialog builds the dialog from the product,
 * preselects the first variation of variable products, keeps quantity and stock in locals that its
 * click listeners capture, and writes the cart as CartProductModel JSON into preferences.
 * setBadgeValue sums the cart quantities into the toolbar badge. The subscribe button sends a
 * lookup through SubscriptionViewModel, and handleSubscription either warns that a subscription
 * exists or opens SubscriptionActivity.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductVariationModel
import com.lorvora.dalyfresh.data.model.SubscriptionModel
import com.lorvora.dalyfresh.data.model.SubscriptionProductModel
import com.lorvora.dalyfresh.data.model.SubscriptionRequestModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.view.adapter.ProductVariationAdapter
import com.lorvora.dalyfresh.view.fragment.HEALTH_BENEFITS
import com.lorvora.dalyfresh.view.fragment.NUTRITION
import com.lorvora.dalyfresh.viewmodel.SubscriptionViewModel
import com.lorvora.dalyfresh.viewmodelfactory.SubscriptionModelFactory


/**
 * Meta-data key whose presence on a product switches the dialog to the subscription layout.
 */
const val SUBSCRIPTION = "subscription"
/**
 * Product type value for products with variations; such products are matched in the cart by id and
 * variation_id together.
 */
const val VARIABLE = "variable"

open class BaseActivity : AppCompatActivity() {

    /**
     * Assigned only in showProductDetailDialog, and handleSubscription dismisses it, so a
     * subscription result must follow a shown dialog.
     */
    private lateinit var mDialog: Dialog
    /**
     * Not assigned here; setBadgeValue skips the badge until a subclass sets it.
     */
    lateinit var mToolbar: Toolbar
    private lateinit var mViewModel: SubscriptionViewModel
    lateinit var mAdapterVariation: ProductVariationAdapter
    /**
     * Points at the product's own variation list once one exists, so positions from the adapter
     * index the same objects.
     */
    private lateinit var mListVariation: ArrayList<ProductVariationModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this, SubscriptionModelFactory(RestClient.makeRestService()))
            .get(SubscriptionViewModel::class.java)

        // Registered in onCreate, so subclasses that call super.onCreate receive the subscription
        // results.
        mViewModel.getSubscriptionLiveList().observe(this, Observer<ArrayList<SubscriptionModel>> {
            if (it != null) {
                handleSubscription(it)
            }
        })
    }

    /**
     * A non-empty list means a subscription already exists for this user and product and only a
     * toast is shown; an empty one opens SubscriptionActivity. The dialog is dismissed either way.
     */
    private fun handleSubscription(subscriptionModel: ArrayList<SubscriptionModel>) {
        mDialog.dismiss()
        if (subscriptionModel.size > 0) {
            Toast.makeText(this, "Yor are already subscribed to this product.", Toast.LENGTH_LONG)
                .show()
        } else {
            startActivity(Intent(this, SubscriptionActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        getPref(this).applicationMode = "resume"
    }


    /**
     * Quantity and isInStock are locals captured by the dialog's listeners, so each dialog starts
     * at 1 and in stock. mProduct itself is changed in place (prices, variation_id, unit,
     * quantity) as the user interacts, so a caller passing a shared product instance sees those
     * changes.
     */
    fun showProductDetailDialog(mProduct: ProductModel) {
        var quantity = 1
        var isInStock = true
        mDialog = Dialog(this)
        mDialog.setCancelable(true)
        // The content may be replaced by the subscription layout next; every later findViewById
        // runs against whichever layout is current, so both layouts need the same view ids.
        mDialog.setContentView(R.layout.dialog_product_details)
        if (!mProduct.meta_data.isNullOrEmpty()) {

            val subscriptionList = mProduct.meta_data.orEmpty()
                .filter { it.key == SUBSCRIPTION }

            if (subscriptionList.isEmpty()) {
                mDialog.setContentView(R.layout.dialog_product_details)
            } else {
                mDialog.setContentView(R.layout.dialog_product_details_subscription)

                mDialog.findViewById<TextView>(R.id.subscribe_textview).setOnClickListener {

                    // A signed-in user gets a request built from user_id and the product id, the
                    // product stored as the subscription, and then the server lookup.
                    if (getPref(this).isLogin) {

                        val userModel: AdminAuthResponseModel = Gson().fromJson(
                            getPref(this).userData,
                            AdminAuthResponseModel::class.java
                        )
                        val subModel: SubscriptionRequestModel =
                            SubscriptionRequestModel(userModel.user_id, mProduct.id.toString())

                        // Any previously stored subscription is cleared before storing this product
                        getPref(this).subscriptionProduct = ""
                        getPref(this).subscriptionDetails = ""

                        // After the clear above this value is empty, so the stored subscription
                        // holds only this product at the quantity shown when subscribe is tapped.
                        if (getPref(this).subscriptionProduct.isEmpty()) {
                            val listProducts =
                                ArrayList<ProductModel>()
                            mProduct.quantity = quantity
                            mProduct.isMealKitProduct = false
                            listProducts.add(mProduct)
                            val mSubscriptionModel =
                                SubscriptionProductModel(listProducts)
                            getPref(this).subscriptionProduct =
                                Gson().toJson(mSubscriptionModel)
                        } else {
                            val mSubscriptionModel =
                                Gson().fromJson(
                                    getPref(this).subscriptionProduct,
                                    SubscriptionProductModel::class.java
                                )
                            mProduct.isMealKitProduct = false
                            if (mProduct.type == VARIABLE) {
                                val productList =
                                    mSubscriptionModel.listOfProducts.filter {
                                        it.id == mProduct.id &&
                                                it.variation_id == mProduct.variation_id
                                    }
                                if (productList.isNotEmpty()) {
                                    productList[0].quantity += quantity
                                } else {
                                    mProduct.quantity = quantity
                                    mSubscriptionModel.listOfProducts.add(mProduct)
                                }
                            } else {
                                val productList =
                                    mSubscriptionModel.listOfProducts.filter {
                                        it.id == mProduct.id
                                    }
                                if (productList.isNotEmpty()) {
                                    productList[0].quantity += quantity
                                } else {
                                    mProduct.quantity = quantity
                                    mSubscriptionModel.listOfProducts.add(mProduct)
                                }
                            }
                            getPref(this).subscriptionProduct =
                                Gson().toJson(mSubscriptionModel)
                        }
                        // The answer comes back through getSubscriptionLiveList to
                        // handleSubscription.
                        mViewModel.getSubscription(subModel)
                    } else {
                        // A user who is not logged in is sent to login with "is_callback" set.
                        // Request code LOGIN_REQUEST is what an onActivityResult override must match.
                        mDialog.dismiss()
                        val mIntent = Intent(this, LoginActivity::class.java)
                        mIntent.putExtra(IS_CALLBACK_REQUESTED, true)
                        startActivityForResult(mIntent, LOGIN_REQUEST)
                    }
                }
            }
        }

        mDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mDialog.show()
        // The first image, if any; without one Glide shows none.
        Glide.with(this).load(mProduct.images.firstOrNull()?.src)
            .into(mDialog.findViewById<ImageView>(R.id.product_imageview))
        mDialog.findViewById<TextView>(R.id.product_name).text = mProduct.name

        // fromHtml with FROM_HTML_MODE_LEGACY needs API 24 (N); older devices use the one-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            mDialog.findViewById<TextView>(R.id.product_short_description).text =
                Html.fromHtml(mProduct.description, Html.FROM_HTML_MODE_LEGACY)
        } else {
            mDialog.findViewById<TextView>(R.id.product_short_description).text =
                Html.fromHtml(mProduct.description)
        }

        // The section shows only when the product has a HEALTH_BENEFITS entry with a non-empty
        // value, using the first such entry; every other case hides it.
        if (!mProduct.meta_data.isNullOrEmpty()) {
            val meta = mProduct.meta_data.orEmpty()
                .filter { it.key == HEALTH_BENEFITS }
            if (meta.isNotEmpty()) {
                mDialog.findViewById<TextView>(R.id.health_benefits_textview).text =
                    meta[0].value

                if (meta[0].value.isNotEmpty()) {
                    mDialog.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility =
                        View.VISIBLE
                } else {
                    mDialog.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility =
                        View.GONE
                }

            } else {
                mDialog.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility =
                    View.GONE
            }
        } else {
            mDialog.findViewById<LinearLayout>(R.id.health_benefits_layout).visibility =
                View.GONE
        }

        // Same rule as health benefits, for the first NUTRITION entry.
        if (!mProduct.meta_data.isNullOrEmpty()) {
            val meta = mProduct.meta_data.orEmpty()
                .filter { it.key == NUTRITION }
            if (meta.isNotEmpty()) {
                mDialog.findViewById<TextView>(R.id.nutrition_textview).text =
                    meta[0].value

                if (meta[0].value.isNotEmpty()) {
                    mDialog.findViewById<LinearLayout>(R.id.nutrition_layout).visibility =
                        View.VISIBLE
                } else {
                    mDialog.findViewById<LinearLayout>(R.id.nutrition_layout).visibility =
                        View.GONE
                }

            } else {
                mDialog.findViewById<LinearLayout>(R.id.nutrition_layout).visibility =
                    View.GONE
            }
        } else {
            mDialog.findViewById<LinearLayout>(R.id.nutrition_layout).visibility =
                View.GONE
        }


        mDialog.findViewById<TextView>(R.id.product_quantity_textview).text =
            quantity.toString()


        // Variable products show the variation strip; with variations, all are deselected, the
        // first is marked, and its prices, id, unit and stock are copied onto the product before
        // the prices are drawn. Without variations the strip still shows and the product keeps its
        // own prices and variation_id.
        if (mProduct.type == VARIABLE) {
            mDialog.findViewById<LinearLayout>(R.id.variation_layout).visibility =
                View.VISIBLE
            mListVariation =
                ArrayList()

            if (!mProduct.product_variations.isNullOrEmpty()) {
                // Aliases the product's list, so the selection flags set here land on the
                // product's own variation objects.
                mListVariation = mProduct.product_variations
                mProduct.product_variations.forEach { it.isSelected = false }
                mListVariation[0].isSelected = true
                mProduct.sale_price = mListVariation[0].sale_price
                mProduct.regular_price = mListVariation[0].regular_price
                mProduct.variation_id = mListVariation[0].id.toString()
                mProduct.unit = mListVariation[0].unit
                isInStock = mListVariation[0].in_stock
                mDialog.findViewById<RecyclerView>(R.id.product_variation_recyclerview).layoutManager =
                    LinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                mAdapterVariation = ProductVariationAdapter(
                    this,
                    mProduct.product_variations,
                    object : OnRecycleItemClick {
                        // Copies the tapped variation onto the product and redraws the prices; a
                        // later add to cart therefore uses this variation's id, price and stock.
                        override fun onClick(pos: Int) {
                            mProduct.sale_price = mListVariation[pos].sale_price
                            mProduct.regular_price = mListVariation[pos].regular_price
                            mProduct.variation_id = mListVariation[pos].id.toString()
                            mProduct.unit = mListVariation[pos].unit
                            isInStock = mListVariation[pos].in_stock

                            // An empty or "0" sale price means no discount: the struck price is
                            // hidden and the sale price becomes the regular price, e.g. sale "0"
                            // and regular "120" give "120", which the cart total then uses.
                            if (mProduct.sale_price.isNullOrEmpty() || mProduct.sale_price == "0") {
                                mDialog.findViewById<TextView>(R.id.discard_price_textview).visibility =
                                    View.GONE
                                mProduct.sale_price = mProduct.regular_price
                            } else {
                                mDialog.findViewById<TextView>(R.id.discard_price_textview).visibility =
                                    View.VISIBLE
                            }

                            mDialog.findViewById<TextView>(R.id.sale_price_textview).text =
                                mProduct.sale_price

                            mDialog.findViewById<TextView>(R.id.discard_price_textview).text =
                                mProduct.regular_price

                            // The strike-through flag is OR'd into the existing flags, so setting
                            // it again keeps it set.
                            mDialog.findViewById<TextView>(R.id.discard_price_textview).paintFlags =
                                mDialog.findViewById<TextView>(R.id.discard_price_textview).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        }
                    })

                mDialog.findViewById<RecyclerView>(R.id.product_variation_recyclerview).adapter =
                    mAdapterVariation
            }
        } else {
            // Simple products use variation_id "0" and an empty unit.
            mProduct.variation_id = "0"
            mProduct.unit = ""
        }

        // Same no-discount rule, applied to the initial price.
        if (mProduct.sale_price.isNullOrEmpty() || mProduct.sale_price == "0") {
            mDialog.findViewById<TextView>(R.id.discard_price_textview).visibility =
                View.GONE
            mProduct.sale_price = mProduct.regular_price
        } else {
            mDialog.findViewById<TextView>(R.id.discard_price_textview).visibility =
                View.VISIBLE
        }

        mDialog.findViewById<TextView>(R.id.sale_price_textview).text =
            mProduct.sale_price

        mDialog.findViewById<TextView>(R.id.discard_price_textview).text =
            mProduct.regular_price

        mDialog.findViewById<TextView>(R.id.discard_price_textview).paintFlags =
            mDialog.findViewById<TextView>(R.id.discard_price_textview).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Also hides the struck price when both prices are equal, e.g. "80" and "80".
        if (mProduct.sale_price == mProduct.regular_price) {
            mDialog.findViewById<TextView>(R.id.discard_price_textview).visibility =
                View.GONE
        } else {
            mDialog.findViewById<TextView>(R.id.discard_price_textview).visibility =
                View.VISIBLE
        }

        mProduct.quantity = quantity
        mDialog.findViewById<ImageView>(R.id.quantity_minus_imageview).setOnClickListener {
            // Quantity never drops below 1; the add button has no upper limit.
            if (quantity != 1) {
                quantity--
                mProduct.quantity = quantity
            }
            mDialog.findViewById<TextView>(R.id.product_quantity_textview).text = quantity.toString()
        }

        mDialog.findViewById<ImageView>(R.id.quantity_add_imageview).setOnClickListener {
            quantity++
            mProduct.quantity = quantity
            mDialog.findViewById<TextView>(R.id.product_quantity_textview).text = quantity.toString()
        }

        mDialog.findViewById<TextView>(R.id.add_to_cart_textview).setOnClickListener {
            // For variable products this is the selected variation's stock; when out of stock
            // nothing is written and the dialog stays open.
            if (isInStock) {

                // An empty cart string starts a new cart holding only this product; otherwise the
                // JSON is parsed, merged and written back.
                if (getPref(this).cartProduct.isEmpty()) {
                    val listProducts =
                        ArrayList<ProductModel>()
                    mProduct.quantity = quantity
                    mProduct.isMealKitProduct = false
                    listProducts.add(mProduct)
                    val cartModel =
                        CartProductModel(listProducts)
                    getPref(this).cartProduct = Gson().toJson(cartModel)
                } else {
                    val cartModel =
                        Gson().fromJson(
                            getPref(this).cartProduct,
                            CartProductModel::class.java
                        )
                    mProduct.isMealKitProduct = false
                    // Variable products merge only when both id and variation_id match; simple
                    // products merge by id alone. A match adds to the first matching entry, e.g. a
                    // cart entry for id 7 with quantity 2 plus 3 more becomes 5; otherwise the
                    // product is appended with the chosen quantity.
                    if (mProduct.type == VARIABLE) {
                        val productList =
                            cartModel.listOfProduct.filter {
                                it.id == mProduct.id &&
                                        it.variation_id == mProduct.variation_id
                            }
                        if (productList.isNotEmpty()) {
                            productList[0].quantity += quantity
                        } else {
                            mProduct.quantity = quantity
                            cartModel.listOfProduct.add(mProduct)
                        }
                    } else {
                        val productList =
                            cartModel.listOfProduct.filter {
                                it.id == mProduct.id
                            }
                        if (productList.isNotEmpty()) {
                            productList[0].quantity += quantity
                        } else {
                            mProduct.quantity = quantity
                            cartModel.listOfProduct.add(mProduct)
                        }
                    }
                    getPref(this).cartProduct = Gson().toJson(cartModel)
                }

                mDialog.dismiss()
                Toast.makeText(
                    this,
                    getString(R.string.product_added_to_cart),
                    Toast.LENGTH_SHORT
                ).show()
                // Refreshed after the write so the badge includes this addition.
                setBadgeValue()
            } else {
                Toast.makeText(this, getString(R.string.out_of_stock), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sums quantity over all cart entries, e.g. entries of 2 and 3 show "5". Nothing happens when
     * the cart is empty or mToolbar is unset, so an emptied cart leaves the old badge text.
     */
    fun setBadgeValue() {
        if (getPref(this).cartProduct.isNotEmpty() && this::mToolbar.isInitialized) {
            val mModel =
                Gson().fromJson(
                    getPref(this).cartProduct,
                    CartProductModel::class.java
                )

            var count = 0
            mModel.listOfProduct.forEach {
                count += it.quantity
            }

            mToolbar.findViewById<TextView>(R.id.cart_badge_count_textview)
                .text = count.toString()
        }
    }

    override fun onPause() {
        super.onPause()
        // Builds a new helper rather than calling getPref; both set applicationMode.
        PreferencesHelper(this).applicationMode = "pause"
    }
}
