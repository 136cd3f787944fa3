/*
 * Shows one order's summary: totals, discount, delivery charge, status label and colour, payment
 * method, and its line items in a list. The order arrives in one of two ways. If the intent
 * carries a serialized order model, it is drawn at once. If it carries an order id, the details
 * are fetched through the view model, and the screen is drawn when the observed response arrives.
 * setData reads mOrderModel with non-null assertions, so it must run only after that field is set,
 * and the back behaviour depends on which entry path was used.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.MyOrderResponseModel
import com.lorvora.dalyfresh.data.model.PlaceOrderResponseModel
import com.lorvora.dalyfresh.data.model.ProductItemModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.getOrderDate
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.COMPLETED
import com.lorvora.dalyfresh.view.adapter.FAILED
import com.lorvora.dalyfresh.view.adapter.LOCAL_PICKUP
import com.lorvora.dalyfresh.view.adapter.ONHOLD
import com.lorvora.dalyfresh.view.adapter.OrderSummaryAdapter
import com.lorvora.dalyfresh.view.adapter.PENDING
import com.lorvora.dalyfresh.view.adapter.PROCESSING
import com.lorvora.dalyfresh.view.adapter.READY_TO_SHIP
import com.lorvora.dalyfresh.view.adapter.REFUND
import com.lorvora.dalyfresh.view.adapter.SHIPPED
import com.lorvora.dalyfresh.view.fragment.CANCEL_ORDER
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory

import kotlinx.android.synthetic.main.activity_order_summery.*

import org.jetbrains.anko.backgroundDrawable

/**
 * Intent extra key for a serialized PlaceOrderResponseModel, read only when no non-empty
 * "order_id" extra is present.
 */
const val ARGS_ORDER_DETAILS = "order_details"
/**
 * Boolean extra key; when true, back simply finishes this screen instead of restarting the home
 * screen in a new task.
 */
const val FLOW_FORM_FRAGMENT = "from_fragment"

class OrderSummaryActivity : AppCompatActivity() {
    /**
     * Null until filled from the intent or from the first entry of a fetched order list; every
     * read in setData and isOrderLocalPickUped asserts it is non-null.
     */
    private var mOrderModel: PlaceOrderResponseModel? = null
    private lateinit var mViewModel: OrderViewModel
    /**
     * Empty means the order came whole in the intent; non-empty means it is fetched by id.
     * onBackPressed checks this again.
     */
    private var mOrderId: String = ""
    private lateinit var mAdapterOrder: OrderSummaryAdapter
    private var mListProducts = ArrayList<ProductItemModel>()
    private var isFromFragment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summery)

        init()
    }
   override fun onResume() {
        super.onResume()
        // Paired with the "pause" value written in onPause, so the stored mode tracks whether this
        // screen is in the foreground.
        getPref(this@OrderSummaryActivity).applicationMode = "resume"
    }
    private fun init() {
        progressBar.setImageResource(R.drawable.ic_loading)
        // The factory passes a REST service into OrderViewModel, which performs the order-details
        // request.
        mViewModel = ViewModelProviders.of(
            this,
            OrderModelFactory(RestClient.makeRestService())
        ).get(OrderViewModel::class.java)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        intent?.let {
            if (it.hasExtra("order_id")) {
                // A present id selects the fetch path below; without it, the serialized model
                // extra is expected instead.
                mOrderId = it.getStringExtra("order_id")!!
            }
            if (mOrderId.isEmpty()) {
                mOrderModel =
                    it.getSerializableExtra(ARGS_ORDER_DETAILS) as PlaceOrderResponseModel

                if(it.hasExtra(FLOW_FORM_FRAGMENT)){
                    isFromFragment = it.getBooleanExtra(FLOW_FORM_FRAGMENT,false)
                }
                setData()
            } else {
                getOrderDetails()
            }
        }

        // Null responses are skipped; each non-null response passes through handleOrdersDetails.
        mViewModel.getMyOrderList().observe(this, Observer { response ->

            response?.let {
                handleOrdersDetails(it)
            }

        })
    }

    private fun getOrderDetails() {
        // The loading overlay stays visible until handleOrdersDetails hides it.
        layout_loading.visibility = View.VISIBLE
        mViewModel.getOrdersDetails(getPref(this@OrderSummaryActivity).adminToken, mOrderId)
    }

    /**
     * The loader is hidden first in every case. When status is true, only the first order is
     * shown, and an empty list leaves the fields unfilled. A false or null status shows the
     * response message in a snackbar.
     */
    private fun handleOrdersDetails(response: MyOrderResponseModel) {
        layout_loading.visibility = View.GONE
        if (response.status == true) {
            response.orderList!!.let {
                if (it.isNotEmpty()){
                    mOrderModel = it[0]
                    setData()}
            }
        } else {
            showSnakbar(
                this,
                response.message, order_summary_layout
            )

        }

    }

    private fun setData() {
        //Discount offer
        if (mOrderModel!!.discount_total != "0.00") {
            // The comparison is an exact string match: "5.00" shows the discount row, "0.00" hides
            // it, and any other text, such as "0", still shows it.
            discount_offer_layout.visibility = View.VISIBLE
            discount_textview.text = mOrderModel!!.discount_total
        } else {
            discount_offer_layout.visibility = View.GONE
        }
        delivery_charges_textview.text = mOrderModel!!.shipping_total
        // PENDING and ONHOLD share one label. COMPLETED, READY_TO_SHIP and SHIPPED change their
        // wording when the order uses local pickup. An unmatched status clears the label.
        when (mOrderModel!!.status) {
            COMPLETED -> {
                if (isOrderLocalPickUped()) {
                    order_status_textview.text = getString(R.string.picked_up)
                } else {
                    order_status_textview.text = getString(R.string.completed)
                }

            }
            PENDING -> {
                order_status_textview.text = getString(R.string.order_received)
            }
            ONHOLD -> {
                order_status_textview.text = getString(R.string.order_received)

            }
            PROCESSING -> {
                order_status_textview.text = getString(R.string.processing)
            }
            CANCEL_ORDER -> {
                order_status_textview.text = getString(R.string.cancel_order)
            }
            REFUND -> {
                order_status_textview.text = getString(R.string.refund)
            }
            FAILED -> {
                order_status_textview.text = getString(R.string.failed)
            }
            READY_TO_SHIP -> {
                if (isOrderLocalPickUped()) {
                    order_status_textview.text = getString(R.string.ready_for_pick_up)
                } else {
                    order_status_textview.text = getString(R.string.ready_to_shape)
                }
            }
            SHIPPED -> {
                if (isOrderLocalPickUped()) {
                    order_status_textview.text = getString(R.string.ready_for_pick_up)
                } else {
                    order_status_textview.text = getString(R.string.shipped)
                }
            }
            else -> {
                order_status_textview.text = ""
            }
        }
        order_number_textview.text = mOrderModel!!.id.toString()
        order_date_textview.text = getOrderDate(mOrderModel!!.date_created)
        total_textview.text= mOrderModel!!.total
        total_price_textview.text= mOrderModel!!.total

        // A fresh list and adapter on each call keep a repeated setData from appending items
        // twice.
        mListProducts = ArrayList()
        mOrderModel!!.line_items?.let {
            mListProducts.addAll(it)
        }
        order_detail_recycleview.layoutManager = LinearLayoutManager(this)
        mAdapterOrder = OrderSummaryAdapter(this, mListProducts)
        order_detail_recycleview.adapter = mAdapterOrder
        // Only these two method values set a label; any other value leaves the layout's existing
        // text.
        if(mOrderModel!!.payment_method == "cod"){
            payment_method.text = getString(R.string.cash_on_delivery)
        }
        if(mOrderModel!!.payment_method == "razorpay"){
            payment_method.text = getString(R.string.razorpay)
        }
        // Only a cancelled status gets the red background; every other status, including null,
        // gets green.
        if(mOrderModel!!.status?.equals(CANCEL_ORDER) == true){
            order_status_textview.backgroundDrawable = ContextCompat.getDrawable(
                this,
                R.drawable.bg_red_button
            )

        }
        else{
            order_status_textview.backgroundDrawable = ContextCompat.getDrawable(
                this,
                R.drawable.bg_green_button
            )

        }

    }

    /**
     * Returns true when at least one shipping line's method_id, as a string, equals LOCAL_PICKUP.
     * For example, two lines with one match give a filtered size of 1, so the result is true. Null
     * or empty shipping_lines give false.
     */
    private fun isOrderLocalPickUped(): Boolean {
        var shippingMethodId = ""
        mOrderModel!!.shipping_lines?.let { shippingLines ->
            if (shippingLines.isNotEmpty()) {
                return shippingLines.filter {
                    shippingMethodId = it.method_id.toString()
                    return@filter shippingMethodId == LOCAL_PICKUP
                }.size > 0
            }
        }
        return false
    }

    /**
     * The toolbar's up arrow is routed through onBackPressed, so it follows the same entry-path
     * rules as the system back key.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        if (mOrderId.isEmpty()) {
            if(isFromFragment) {
                super.onBackPressed()
            } else {
                // These flags clear the task, so the home screen starts as its only activity
                // instead of returning to a screen behind this one.
                val intent = Intent(this@OrderSummaryActivity, HomeActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        } else {
            super.onBackPressed()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // mutate() lets the colour change stay on this view's copy of the background instead of
        // the shared drawable state. The cast expects the background to be a GradientDrawable.
        val drawable = order_status_textview.background.mutate() as GradientDrawable
        drawable.setColor(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
    }

   override fun onPause() {
        super.onPause()
        // Writes the same applicationMode preference that onResume sets, through a helper created
        // directly rather than through getPref.
        PreferencesHelper(this@OrderSummaryActivity).applicationMode = "pause"
    }
}
