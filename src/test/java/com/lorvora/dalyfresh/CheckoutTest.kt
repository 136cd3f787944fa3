/*
 * Robolectric tests of checkout, from the address form through payment to order placement, plus
 * order notifications and the My Orders list, run against the shop server replacement. Helpers
 * create customers and orders directly with serverPost, store a signed-in cart, and open
 * AddressActivity or MakePaymentActivity with the extras the address screen would pass. Each test
 * drives a screen, waits for the next started intent, and checks both the intent extras and the
 * server state read back with serverGet. The amounts rely on seed prices (302 at 75, 306 at 75,
 * 305 at 100) and on the shipping costs noted in the shipping test.
 */
package com.lorvora.dalyfresh

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorvora.dalyfresh.data.model.*
import com.lorvora.dalyfresh.view.activity.*
import com.onesignal.OneSignal
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class CheckoutTest : ShopTest() {

    // Two of 302 at subtotal 150 plus a flat_rate line of 40 make a 190.00 order, the total the
    // notification test expects.
    private fun order(customerId: Int) = serverPost("wp-json/wc/v3/orders", """{"customer_id":"$customerId","status":"on-hold","payment_method":"cod",
        "line_items":[{"product_id":302,"quantity":2,"subtotal":"150"}],"shipping_lines":[{"method_id":"flat_rate","total":"40"}]}""").getInt("id")

    // Reads the first page of the customer's orders; index 0 is the only order in the tests that
    // place one.
    private fun orders(customerId: Int) = JSONArray(serverGet("wp-json/wc/v2/orders/?customer=$customerId&page=1"))

    /** Signs a fresh customer in; stores the cart as the product dialog does (simple products). */
    private fun shopper(vararg lines: Pair<Int, Int>) = freshCustomer().also { id ->
        signIn(id)
        pref.cartProduct = Gson().toJson(CartProductModel(ArrayList(lines.map { (p, q) ->
            product(p).apply { quantity = q; variation_id = "0"; if (sale_price.isEmpty()) sale_price = regular_price }
        })))
        pref.orderRequestType = "order"
    }

    /** MakePaymentActivity with the extras AddressActivity builds for delivery. */
    private fun payment() = open(MakePaymentActivity::class.java, Intent()
        .putExtra("shipping address", ShippingModel("Ravi", "Kumar", "5 Hill St", "", "Bengaluru", "Karnataka", "560034", "India"))
        .putExtra("billing_data", LoginBillingModel("Ravi", "Kumar", "r@t.ex", "9000000001", "5 Hill St", "", "Bengaluru", "Karnataka", "560034", "India"))
        .putExtra("shipping_type", true)).also { a -> waitFor("charges") { a.findViewById<View>(R.id.layout_loading).visibility == View.GONE } }

    private fun s(id: Int) = app.getString(id)
    // first throws if v is not an entry. settle lets any listeners fired by the selection run
    // before the next step.
    private fun Spinner.pick(v: String) { setSelection((0 until count).first { getItemAtPosition(it) == v }); settle() }
    private fun Activity.edit(id: Int, v: String) = findViewById<EditText>(id).setText(v)
    // Waits for the first name to read "Ravi", which freshCustomer stores, so this only finishes
    // after shopper has run.
    private fun address() = open(AddressActivity::class.java).also { a -> waitFor("prefill") { a.text(R.id.first_name_editext) == "Ravi" } }

    @Test
    fun deliveryAddressIsSavedAndGoesToPayment() {
        signIn(11) // an empty shipping address leaves each spinner on its first entry, and the form refuses it
        val blank = open(AddressActivity::class.java).also { b -> waitFor("customer") { b.findViewById<View>(R.id.layout_loading).visibility == View.GONE } }
        settle()
        assertEquals(listOf(s(R.string.select_city), s(R.string.select_pincode), s(R.string.select_state)),
            listOf(R.id.city_spinner, R.id.postal_code_spinner, R.id.state_spinner).map { blank.findViewById<Spinner>(it).selectedItem })
        blank.click(R.id.checkout_textview)
        assertNull(shadowOf(blank).nextStartedActivity)

        // freshCustomer's Bengaluru address should prefill line one, pincode 560034 and Karnataka.
        val id = shopper(302 to 1)
        val a = address()
        val zip = a.findViewById<Spinner>(R.id.postal_code_spinner)
        val state = a.findViewById<Spinner>(R.id.state_spinner)
        // The prompt comes first, followed by the pincodes in the order they are served.
        assertEquals(listOf(s(R.string.select_pincode), "560001", "560034", "560068", "560076", "560102"), (0 until zip.count).map { zip.getItemAtPosition(it) })
        assertEquals(listOf("5 Hill St", "560034", "Karnataka"), listOf(a.text(R.id.address_line_one_textview), zip.selectedItem, state.selectedItem))

        a.edit(R.id.first_name_editext, "")
        a.click(R.id.checkout_textview)
        assertEquals(s(R.string.blank_name_error), a.findViewById<EditText>(R.id.first_name_editext).error)
        a.edit(R.id.first_name_editext, "Meera")
        // Choosing the prompt entry in the state spinner is refused with a snackbar, and nothing
        // starts.
        state.pick(s(R.string.select_state))
        a.click(R.id.checkout_textview)
        assertEquals(s(R.string.select_valid_state), snackbarText(a.findViewById(R.id.address_layout)))
        assertNull(shadowOf(a).nextStartedActivity)

        a.edit(R.id.last_name_editext, "Nair"); a.edit(R.id.address_line_one_textview, "7 Park Ave"); a.edit(R.id.address_line_two_textview, "Indiranagar")
        state.pick("Maharashtra"); a.findViewById<Spinner>(R.id.city_spinner).pick("Pune"); zip.pick("560076")
        a.click(R.id.checkout_textview)
        val i = started(a, MakePaymentActivity::class.java)
        val ship = ShippingModel("Meera", "Nair", "7 Park Ave", "Indiranagar", "Pune", "Maharashtra", "560076", "India")
        // Billing carries the edited first name and the chosen postcode; shipping_type true means
        // delivery.
        assertEquals(listOf(ship, "Meera 560076", true), listOf(i.getSerializableExtra("shipping address"),
            (i.getSerializableExtra("billing_data") as LoginBillingModel).run { "$first_name $postcode" }, i.getBooleanExtra("shipping_type", false)))
        // The customer's shipping on the server must equal the form, proving the checkout saved
        // it.
        assertEquals(ship, Gson().fromJson(JSONObject(serverGet("wp-json/wc/v3/customers/$id")).getString("shipping"), ShippingModel::class.java))
    }

    @Test
    fun pickupPointGoesToPaymentWithoutDelivery() {
        shopper(302 to 1)
        val a = address()
        // Radio buttons return false from performClick, so tap is used instead of click. The seed
        // has one pickup location.
        a.tap(R.id.pickup_radiobutton)
        assertEquals(1, a.findViewById<RecyclerView>(R.id.recyclerview_pickup_location).adapter!!.itemCount)
        a.click(R.id.checkout_textview)
        val i = started(a, MakePaymentActivity::class.java)
        // A pickup goes out as pickup_data with shipping_type false.
        assertEquals("Sample Store local_pickup false", (i.getSerializableExtra("pickup_data") as PickUpModel).run { "$title $method_id" } +
            " " + i.getBooleanExtra("shipping_type", true))
    }

    @Test
    fun cashOnDeliveryPlacesTheOrderAndShowsItsSummary() {
        // 2×75 + 1×75 = 225, below the free-shipping minimum of 500, so 40 is added and the order
        // total is 265.00.
        val id = shopper(302 to 2, 306 to 1)
        val pay = payment().apply { click(R.id.place_order_textview) }
        val i = started(pay, OrderSummaryActivity::class.java)
        val o = orders(id).getJSONObject(0)
        assertEquals("on-hold cod 265.00", o.run { "${getString("status")} ${getString("payment_method")} ${getString("total")}" })
        val items = o.getJSONArray("line_items")
        assertEquals(listOf("302x2=150.00", "306x1=75.00"), (0..1).map { items.getJSONObject(it).run { "${get("product_id")}x${get("quantity")}=${get("subtotal")}" } })
        // A placed order empties the stored cart.
        assertEquals("", pref.cartProduct)
        val sum = open(OrderSummaryActivity::class.java, i)
        assertEquals(listOf(o.getString("id"), "265.00", s(R.string.cash_on_delivery)),
            listOf(R.id.order_number_textview, R.id.total_textview, R.id.payment_method).map { sum.text(it) })
    }

    @Test
    fun unpaidOnlinePaymentPlacesNoOrder() {
        val id = shopper(302 to 1)
        val pay = payment()
        // Choosing online payment and placing without paying shows payment_error, creates no order
        // and keeps the cart.
        pay.tap(R.id.radio_btn_online_payment)
        pay.click(R.id.place_order_textview)
        assertEquals(s(R.string.payment_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, orders(id).length())
        assertNotEquals("", pref.cartProduct)
    }

    @Test
    fun deliveryIsChargedBelowTheFreeShippingMinimumOnly() {
        // seed: flat_rate cost 40, free_shipping min_amount 500
        for ((cart, shown, line) in listOf(Triple(302 to 1, "40 115.0", "flat_rate 40.00"), Triple(305 to 5, "0 500.0", "free_shipping 0.00"))) {
            // 302×1 is 75 plus 40 delivery, giving 115.0. 305×5 reaches 500 exactly, so shipping
            // is free and the grand total is 500.0.
            val id = shopper(cart)
            val pay = payment()
            assertEquals(shown, pay.text(R.id.delivery_charges_textview) + " " + pay.text(R.id.grand_total_textview))
            pay.click(R.id.place_order_textview)
            started(pay, OrderSummaryActivity::class.java)
            val o = orders(id).getJSONObject(0)
            assertEquals(line, o.getJSONArray("shipping_lines").getJSONObject(0).getString("method_id") + " " + o.getString("shipping_total"))
        }
    }

    @Test
    fun openedOrderNotificationShowsTheOrder() {
        val id = freshCustomer()
        val orderId = order(id).toString()
        signIn(id)
        // The first pass is signed in and expects the order summary. The second runs after isLogin
        // is cleared and expects LoginActivity, with the same order_id carried over.
        for (screen in listOf(OrderSummaryActivity::class.java, LoginActivity::class.java)) {
            OneSignal.openNotification(JSONObject().put("order_id", orderId))
            val i = shadowOf(app).nextStartedActivity
            assertEquals("${screen.name} $orderId", "${i.component!!.className} ${i.getStringExtra("order_id")}")
            // Only a signed-in user's summary is opened, and it is checked once it has loaded the
            // order by id.
            if (pref.isLogin) open(OrderSummaryActivity::class.java, i).run {
                waitFor("order") { text(R.id.order_number_textview) == orderId }
                assertEquals("190.00 " + s(R.string.order_received), text(R.id.total_textview) + " " + text(R.id.order_status_textview))
            }
            pref.isLogin = false
        }
    }

    @Test
    fun myOrdersListsOpensAndCancels() {
        val id = freshCustomer()
        val (first, second) = listOf(order(id), order(id))
        signIn(id)
        val home = open(HomeActivity::class.java)
        // Assigned inside waitFor because the list's view exists only after the drawer switches to
        // My Orders; waitFor returns false while it is absent.
        lateinit var rv: RecyclerView
        fun myOrders() {
            home.drawer(R.id.nav_my_order)
            waitFor("orders") { rv = home.findViewById(R.id.my_order_recyclerview) ?: return@waitFor false; rv.adapter?.itemCount == 2 }
        }
        myOrders()
        fun row(n: Int, v: Int): TextView = rv.row(n).findViewById(v)
        // The newer order is listed first.
        assertEquals(listOf("$second", "$first"), (0..1).map { row(it, R.id.order_number_textview).text.toString() })

        // Row 1 holds the first order. Its details open the summary with the order model and
        // from_fragment set to true.
        row(1, R.id.view_order_details_view).performClick()
        val i = started(home, OrderSummaryActivity::class.java)
        assertEquals("$first true", "${(i.getSerializableExtra("order_details") as PlaceOrderResponseModel).id} ${i.getBooleanExtra("from_fragment", false)}")

        // Cancelling asks for confirmation; the server then marks the order cancelled and the
        // row's label becomes cancel_order.
        row(1, R.id.cancel_order_view).performClick()
        answer(true)
        waitFor("cancelled") { snackbarText(rv) == s(R.string.order_remove_successfully) }
        assertEquals("cancelled", JSONObject(serverGet("wp-json/wc/v2/orders/$first")).getString("status"))
        assertEquals(listOf(s(R.string.order_received), s(R.string.cancel_order)), (0..1).map { row(it, R.id.order_status_textview).text.toString() })

        // Leaving the list recolours only its own last row: a cancelled label stays red.
        home.drawer(R.id.nav_home); myOrders()
        // The colour is read from the label's GradientDrawable background; toInt keeps the ARGB
        // bits so they match defaultColor.
        assertEquals(0xFFF30505.toInt(), (row(1, R.id.order_status_textview).background as android.graphics.drawable.GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun refusedOrderShowsTheServerMessageAndKeepsTheCart() {
        // 302×4 is 300. The stored coupon is not on the server, so the server refuses the order;
        // its message is shown as sent, no order exists and the cart stays.
        val id = shopper(302 to 4)
        pref.couponDiscout = Gson().toJson(CouponModel("gone5", "15")) // applied in the cart, since withdrawn by the shop
        val pay = payment().apply { click(R.id.place_order_textview) }
        waitFor("message") { snackbarText(pay.findViewById(R.id.make_payment_layout)) == "Coupon \"gone5\" does not exist!" }
        assertEquals(0, orders(id).length())
        assertNotEquals("", pref.cartProduct)
    }
}
