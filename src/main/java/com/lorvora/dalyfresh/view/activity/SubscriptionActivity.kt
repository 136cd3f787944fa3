/*
 * Turns the cart saved in preferences as SubscriptionProductModel JSON into a subscription order.
 * The user sees the products, picks a start date and a delivery time, and chooses either every day
 * or selected weekdays, with a running price shown. All handlers share one piece of state, the
 * text of total_price_textview, and each reads it back as a Double: init seeds it, each day
 * checkbox adds or subtracts one day's cart value, and updateCart rebuilds it after quantity
 * changes. Quantity edits and removals are written back to preferences at once. Subscribing stores
 * the total and a SubscriptionDetailModel as JSON, then opens AddressActivity, or sends a
 * logged-out user to LoginActivity first.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.SubscriptionDetailModel
import com.lorvora.dalyfresh.data.model.SubscriptionProductModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.view.adapter.ShoppingCartAdapter
import com.lorvora.dalyfresh.viewmodel.SubscriptionViewModel
import com.lorvora.dalyfresh.viewmodelfactory.SubscriptionModelFactory

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_subscription.*
import org.jetbrains.anko.alert

/**
 * Implements View.OnClickListener for its own views and OnCartRecycleItemClick for the row actions
 * that ShoppingCartAdapter reports.
 */
class SubscriptionActivity : AppCompatActivity(), View.OnClickListener, OnCartRecycleItemClick {

    private var mViewModel: SubscriptionViewModel? = null
    lateinit var mAdapterProduct: ShoppingCartAdapter
    /**
     * Holds the same ArrayList instance that is handed to the adapter, so in-place edits here show
     * in the list after notifyDataSetChanged.
     */
    lateinit var mListProducts: ArrayList<ProductModel>
    /**
     * Holds the start date as zero-padded year-month-day plus a fixed " 00-00-00" suffix; init
     * sets it and the date picker overwrites it, and SubscriptionDetailModel receives it.
     */
    private var dateAssign = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        title = "Add Subscription"
        init()
    }

    private fun init() {

        // Gets the view model through SubscriptionModelFactory, which wraps the REST service; the
        // view model is scoped to this activity.
        mViewModel = ViewModelProviders.of(
            this@SubscriptionActivity, SubscriptionModelFactory(RestClient.makeRestService())
        ).get(SubscriptionViewModel::class.java)

        (subscribe_now_layout.background as GradientDrawable).setColor(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )

        // The !! throws if the theme provides no action bar; the up arrow is handled in
        // onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // An empty stored value shows the placeholder and leaves the lateinit list and adapter
        // unassigned.
        if (getPref(this).subscriptionProduct.isEmpty()) {
            shopping_subscription_layout.visibility = View.GONE;
            subscription_empty_placeholder_layout.visibility = View.VISIBLE;
        } else {
            val subscriptionProductModel = Gson().fromJson<SubscriptionProductModel>(
                getPref(this).subscriptionProduct,
                SubscriptionProductModel::class.java
            )
            mListProducts = ArrayList()
            mListProducts = subscriptionProductModel.listOfProducts
            // A saved model whose product list is empty also shows the placeholder.
            if (mListProducts.isNotEmpty()) {
                shopping_subscription_layout.visibility = View.VISIBLE;
                subscription_empty_placeholder_layout.visibility = View.GONE;
                product_recyclerview.layoutManager = LinearLayoutManager(this@SubscriptionActivity)
                mAdapterProduct = ShoppingCartAdapter(this@SubscriptionActivity, mListProducts, this)
                product_recyclerview.adapter = mAdapterProduct
                // The screen opens in every-day mode, so the first total is seven times one day's
                // cart value; for example, a one-day value of 55.5 shows 388.5.
                total_price_textview.text = (7 * getTotalPrice().toDouble()).toString()
            } else {
                shopping_subscription_layout.visibility = View.GONE;
                subscription_empty_placeholder_layout.visibility = View.VISIBLE;
            }
        }

        // All days are checked and locked to match the every-day default. This is done before the
        // checkbox listeners are attached, so it does not change the total set above.
        sunCheckBox.isChecked = true
        monCheckBox.isChecked = true
        tueCheckBox.isChecked = true
        wedCheckBox.isChecked = true
        thrCheckBox.isChecked = true
        friCheckBox.isChecked = true
        satCheckBox.isChecked = true

        sunCheckBox.isEnabled = false
        monCheckBox.isEnabled = false
        tueCheckBox.isEnabled = false
        wedCheckBox.isEnabled = false
        thrCheckBox.isEnabled = false
        friCheckBox.isEnabled = false
        satCheckBox.isEnabled = false

        // The default start date is tomorrow, matching the earliest date the picker allows.
        var c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, 1)

        var year = c[Calendar.YEAR]
        var month = c[Calendar.MONTH]
        var day = c[Calendar.DAY_OF_MONTH]
        // The displayed date is day/month/year without padding; Calendar.MONTH is zero-based,
        // hence the +1.
        dateTextView.text = "" + day + "/" + (month + 1) + "/" + year

        // Pads month and day to two digits; for example, month index 2 and day 5 give "-03-05".
        dateAssign = "$year-${if ((month + 1).toString().length == 1) "0${month + 1}" else "${month + 1}"}-${if (day.toString().length == 1) "0$day" else "$day"}" + " 00-00-00"

        subscribe_now_layout.setOnClickListener(this)
        subscribe_now_layout.setOnClickListener(this)
        dateLayout.setOnClickListener(this)

        // Each day box adds or subtracts one day's cart value from whatever total is shown. With a
        // one-day value of 55.5, checking Mon and Wed from 0 gives 111.0, and unchecking Wed gives
        // 55.5.
        sunCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }
        monCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }
        tueCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }
        wedCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }
        thrCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }
        friCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }
        satCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() + getTotalPrice().toDouble()).toString()
            } else {
                total_price_textview.text =
                    (total_price_textview.text.toString().toDouble() - getTotalPrice().toDouble()).toString()
            }
        }

        subscription_days_radiogroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.everyday_radiobutton -> {
                    total_price_textview.text = (7 * getTotalPrice().toDouble()).toString()
                }
                R.id.selectdays_radiobutton -> {
                    total_price_textview.text = getTotalPrice()
                }
            }
        }

        start_shopping_subscription_textview.setOnClickListener(this)

        // Setting isChecked fires a box's listener only when its state actually changes. Switching
        // to every day therefore adds one day's value for each unchecked box, ending at seven
        // times that value. Switching to selected days unchecks all seven, subtracting seven times
        // from seven times the value and landing on 0.0 before the boxes are enabled.
        subscription_days_radiogroup.setOnCheckedChangeListener { radioGroup, checkedId ->

            when (checkedId) {
                R.id.everyday_radiobutton -> {
                    sunCheckBox.isChecked = true
                    monCheckBox.isChecked = true
                    tueCheckBox.isChecked = true
                    wedCheckBox.isChecked = true
                    thrCheckBox.isChecked = true
                    friCheckBox.isChecked = true
                    satCheckBox.isChecked = true
                    sunCheckBox.isEnabled = false
                    monCheckBox.isEnabled = false
                    tueCheckBox.isEnabled = false
                    wedCheckBox.isEnabled = false
                    thrCheckBox.isEnabled = false
                    friCheckBox.isEnabled = false
                    satCheckBox.isEnabled = false
                }
                R.id.selectdays_radiobutton -> {
                    sunCheckBox.isChecked = false
                    monCheckBox.isChecked = false
                    tueCheckBox.isChecked = false
                    wedCheckBox.isChecked = false
                    thrCheckBox.isChecked = false
                    friCheckBox.isChecked = false
                    satCheckBox.isChecked = false
                    sunCheckBox.isEnabled = true
                    monCheckBox.isEnabled = true
                    tueCheckBox.isEnabled = true
                    wedCheckBox.isEnabled = true
                    thrCheckBox.isEnabled = true
                    friCheckBox.isEnabled = true
                    satCheckBox.isEnabled = true
                }
            }
        }
    }

    /**
     * Receives row actions from ShoppingCartAdapter by string key, where pos is the row index.
     * "product_click" does nothing here.
     */
    override fun onClick(type: String, pos: Int) {
        when (type) {
            "remove" -> removeProduct(pos)
            "minus_quantity" -> {
                // Lowering a quantity of 1 does not go to 0; it asks to remove the product
                // instead.
                if (mListProducts[pos].quantity != 1) {
                    mListProducts[pos].quantity -= 1
                    mAdapterProduct.notifyDataSetChanged()
                    updateCart()
                } else {
                    removeProduct(pos)
                }
            }
            "add_quantity" -> {
                // There is no upper limit on quantity; each tap adds one, redraws the list and
                // re-saves the cart.
                mListProducts[pos].quantity += 1
                mAdapterProduct.notifyDataSetChanged()
                updateCart()
            }
            "product_click" -> {
            }
        }
    }

    /**
     * Removal happens only after the user confirms the Anko alert; "no" just dismisses the dialog
     * and leaves the list unchanged.
     */
    private fun removeProduct(pos: Int) {

        alert(getString(R.string.remove_product_from_subscription_confirmation)) {
            positiveButton(android.R.string.yes) {
                mListProducts.removeAt(pos)
                mAdapterProduct.notifyDataSetChanged()
                // Runs after removeAt so that the saved JSON and the total both reflect the
                // shorter list.
                updateCart()

                // Toggles the nested scroll view against the placeholder, so removing the last
                // product shows the empty state.
                if (mListProducts.isNotEmpty()) {
                    shopping_subscription_nestedscrollview.visibility = View.VISIBLE;
                    subscription_empty_placeholder_layout.visibility = View.GONE;
                } else {
                    shopping_subscription_nestedscrollview.visibility = View.GONE;
                    subscription_empty_placeholder_layout.visibility = View.VISIBLE;
                }
            }
            negativeButton(android.R.string.no) {
                it.dismiss()
            }
        }.show()
    }

    private fun getTotalPrice(): String {
        var price = 0.0
        for (model in mListProducts) {
            if (model.sale_price.isNotEmpty()) {
                val modelPrice = model.sale_price.toDouble() * model.quantity
                price += modelPrice
            }
        }
        return price.toString()
    }

    /**
     * Saves the current list back to preferences as JSON, then recomputes the total from scratch
     * for whichever mode is selected.
     */
    fun updateCart() {
        getPref(this).subscriptionProduct =
            Gson().toJson(SubscriptionProductModel(mListProducts))

        if (everyday_radiobutton.isChecked) {
            total_price_textview.text = (7 * getTotalPrice().toDouble()).toString()
        }

        // Resets the total to "0" and adds one day's value per checked box, so the total equals
        // the value times the number of checked days. For example, three days at 55.5 give 166.5.
        // Setting the text does not fire the checkbox listeners.
        if (selectdays_radiobutton.isChecked) {
            total_price_textview.text = "0"
            if (sunCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
            if (monCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
            if (tueCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
            if (wedCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
            if (thrCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
            if (friCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
            if (satCheckBox.isChecked) {
                total_price_textview.text = (total_price_textview.text.toString()
                    .toDouble() + getTotalPrice().toDouble()).toString()
            }
        }
    }


    override fun onClick(v: View?) {
        when (v) {
            // The dialog opens on today's date, but tomorrow is the earliest date that can be
            // chosen.
            dateLayout -> {

                val c = Calendar.getInstance()
                val year = c[Calendar.YEAR]
                val month = c[Calendar.MONTH]
                val day = c[Calendar.DAY_OF_MONTH]

                val datePickerDialog = DatePickerDialog(
                    this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                    dateTextView.text = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year

                    // Uses the same padded format as init; monthOfYear from the picker is
                    // zero-based as well.
                    dateAssign = "$year-${if ((monthOfYear + 1).toString().length == 1) "0${monthOfYear + 1}" else "${monthOfYear + 1}"}-${if (dayOfMonth.toString().length == 1) "0$dayOfMonth" else "$dayOfMonth"}" + " 00-00-00"

                    }, year, month, day
                )

                // Only dates from tomorrow on can be picked
                val datePicker: DatePicker = datePickerDialog.datePicker
                // c is advanced only after year, month and day were read, so the picker's initial
                // values stay on today.
                c.add(Calendar.DAY_OF_MONTH, 1)
                datePicker.minDate = c.timeInMillis
                datePickerDialog.show()

            }
            subscribe_now_layout -> {
                // The request type is written before the login check, so it is saved even when the
                // user is sent to log in.
                getPref(this).orderRequestType = "subscription"
                if (getPref(this).isLogin) {

                    // Frequency is sent as 1 for every day and 2 for selected days. Time is sent
                    // as 1 for morning and 2 for any other choice.
                    val frequency: Int = if (everyday_radiobutton.isChecked) {
                        1
                    } else {
                        2
                    }

                    val time: Int = if (morning_radiobutton.isChecked) {
                        1
                    } else {
                        2
                    }

                    var sun: Int
                    var mon: Int
                    var tue: Int
                    var wed: Int
                    var thr: Int
                    var fri: Int
                    var sat: Int

                    // The day flags are 1 or 0 from the checkboxes in selected-days mode. In
                    // every-day mode all seven are 1 regardless of the boxes.
                    if (selectdays_radiobutton.isChecked) {
                        sun = if (sunCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                        mon = if (monCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                        tue = if (tueCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                        wed = if (wedCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                        thr = if (thrCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                        fri = if (friCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                        sat = if (satCheckBox.isChecked) {
                            1
                        } else {
                            0
                        }
                    } else {
                        sun = 1
                        mon = 1
                        tue = 1
                        wed = 1
                        thr = 1
                        fri = 1
                        sat = 1
                    }

                    // At least one day must be set. Every-day mode always passes, so only selected
                    // days with no box checked reach the toast.
                    if (sun != 0 || mon != 0 || tue != 0 || wed != 0 || thr != 0 || fri != 0 || sat != 0) {

                        // The total is stored exactly as the displayed text, the Double string
                        // produced by the price handlers.
                        getPref(this).setSubscriptionTotal = total_price_textview.text.toString()

                        val model =
                            SubscriptionDetailModel(dateAssign, frequency, time, sun, mon, tue, wed, thr, fri, sat)
                        // The details go into preferences as JSON before AddressActivity starts.
                        getPref(this).subscriptionDetails = Gson().toJson(model)
                        startActivity(Intent(this, AddressActivity::class.java))
                    } else {
                        Toast.makeText(this, "Please select days.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // The login screen is launched for a result with LOGIN_REQUEST as the request
                    // code, with IS_CALLBACK_REQUESTED set to true.
                    val mLoginIntent = Intent(this, LoginActivity::class.java)
                    mLoginIntent.putExtra(IS_CALLBACK_REQUESTED, true)
                    startActivityForResult(mLoginIntent, LOGIN_REQUEST)
                }
            }
            start_shopping_subscription_textview -> {
                val intent = Intent(this, HomeActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the current task, so HomeActivity
                // becomes its only activity and this screen cannot be returned to with back.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
                startActivity(intent)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The !! throws on a null item. The up arrow behaves like back, and the super result is
        // still returned for every item.
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
