/*
 * Drives the app's subscription screens end to end: subscribing from the product dialog, choosing
 * days and a delivery slot through to payment, listing and cancelling subscriptions, and the
 * running total. The helpers seed and read subscriptions through the server's dfsubscription
 * endpoints. They also write a product list into pref.subscriptionProduct in the same Gson shape
 * the app reads back. Tests that touch server data each start with a fresh customer.
 */
package com.lorvora.dalyfresh

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvora.dalyfresh.data.model.*
import com.lorvora.dalyfresh.view.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class SubscriptionTest : ShopTest() {

    // Seeds a subscription on the server without going through the UI, so the app then treats this
    // customer as already subscribed to the product; all values are sent as JSON strings, with
    // quantity, frequency and delivery_time fixed at "1".
    private fun addSubscription(customer: Int, product: Int) = serverPost("wp-json/dfsubscription/v1/add",
        """{"customer_id":"$customer","product_id":"$product","quantity":"1","frequency":"1","delivery_time":"1"}""")

    // asJsonArray throws IllegalStateException if the server answers with anything but a JSON
    // array.
    private fun subscriptions(customer: Int): List<JsonObject> =
        JsonParser().parse(serverGet("wp-json/dfsubscription/v1/get/?customer_id=$customer")).asJsonArray.map { it.asJsonObject }

    /** Stores simple products with quantities as the product dialog's Subscribe stores them. */
    private fun storeSubscription(vararg items: Pair<Int, Int>) {
        // Each product is forced to be a simple product (variation_id "0", not a meal kit) with
        // the given quantity.
        val list = ArrayList(items.map { (id, qty) ->
            product(id).apply { quantity = qty; variation_id = "0"; isMealKitProduct = false }
        })
        pref.subscriptionProduct = Gson().toJson(SubscriptionProductModel(list))
        // Clears the stored schedule so no days or slot from earlier steps sit beside the new
        // product list.
        pref.subscriptionDetails = ""
    }

    // Reads back what the app has written into the same preference after quantity changes in the
    // UI.
    private fun stored() = Gson().fromJson(pref.subscriptionProduct, SubscriptionProductModel::class.java).listOfProducts

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun subscribeFromProductDialogOpensSubscriptionOrToastsWhenAlreadySubscribed() {
        val customer = freshCustomer()
        signIn(customer)
        val grid = open(ProductGridActivity::class.java,
            Intent().putExtra("category_id", "219").putExtra("category_name", "Bread"))
        val rv = grid.findViewById<RecyclerView>(R.id.recyclerview_product)
        // Category 219 must hold exactly two products, and row 0 is product 501.
        waitFor("bread list") { rv.adapter?.itemCount == 2 }

        rv.row(0).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("Whole Wheat Bread", dialog.findViewById<TextView>(R.id.product_name).text.toString())
        // One tap of the stepper raises the quantity to 2, which the assert below expects to find
        // in the stored list.
        dialog.findViewById<View>(R.id.quantity_add_imageview).performClick()
        dialog.findViewById<View>(R.id.subscribe_textview).performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(grid).component!!.className)
        assertEquals(listOf(501 to 2), stored().map { it.id to it.quantity })

        // With product 501 now on the server, the same Subscribe tap must toast instead of
        // navigating; the toast text is matched exactly as the app spells it.
        addSubscription(customer, 501)
        rv.row(0).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.subscribe_textview).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Yor are already subscribed to this product." }
        assertNull(shadowOf(grid).nextStartedActivity)
    }

    @Test
    fun chosenDaysAndEveningReachTheServerAndTheSummaryListsThem() {
        val customer = freshCustomer()
        signIn(customer)
        storeSubscription(501 to 1)
        val sub = open(SubscriptionActivity::class.java)
        // Choosing "select days" with no day ticked must block the Subscribe action with a toast.
        sub.tap(R.id.selectdays_radiobutton)
        sub.click(R.id.subscribe_now_layout)
        assertEquals("Please select days.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(sub).nextStartedActivity)

        sub.tap(R.id.monCheckBox); sub.tap(R.id.thrCheckBox); sub.tap(R.id.evening_radiobutton)
        sub.click(R.id.subscribe_now_layout)
        assertEquals(AddressActivity::class.java.name, next(sub).component!!.className)
        assertEquals("subscription", pref.orderRequestType)
        val details = Gson().fromJson(pref.subscriptionDetails, SubscriptionDetailModel::class.java)
        // Worked values: frequency 2 follows from picking selected days and delivery_time 2 from
        // picking evening, while only mon and thurs are 1.
        assertEquals(listOf(2, 2, 0, 1, 0, 0, 1, 0, 0), details.run { listOf(frequency, delivery_time, sun, mon, tue, wed, thurs, fri, sat) })

        val address = open(AddressActivity::class.java)
        // The form counts as loaded once the signed-in customer's first name appears.
        waitFor("address form") { address.text(R.id.first_name_editext) == "Ravi" }
        address.click(R.id.checkout_textview)
        val pay = open(MakePaymentActivity::class.java, started(address))
        waitFor("delivery charges") { pay.findViewById<View>(R.id.layout_loading).visibility == View.GONE }
        assertEquals("Confirm Subscription", pay.text(R.id.place_order_textview))
        pay.click(R.id.place_order_textview)
        waitFor("thank-you toast") { ShadowToast.getTextOfLatestToast() == "Thank you for subscribing." }
        val summary = next(pay)
        assertEquals(SubscriptionSummaryDetailActivity::class.java.name, summary.component!!.className)

        val saved = subscriptions(customer).single()
        assertEquals(listOf("501", "2", "2", "0", "1", "0", "0", "1", "0", "0", "1", "cod", "560034"),
            listOf("product_id", "frequency", "delivery_time", "sun", "mon", "tue", "wed", "thurs", "fri", "sat",
                "quantity", "payment_method", "pincode").map { saved[it].asString })
        // Product 501 costs 40, so the two chosen days give 80, and the flat charge of 40 brings
        // the subtotal to 120.
        assertEquals(80.0 + 40.0, saved["subtotal"].asString.toDouble(), 0.001) // two days plus flat delivery

        val list = open(SubscriptionSummaryDetailActivity::class.java, summary)
        val rv = list.findViewById<RecyclerView>(R.id.my_subscription_recyclerview)
        waitFor("summary list") { rv.adapter?.itemCount == 1 }
        assertEquals("Whole Wheat Bread", rv.row(0).text(R.id.subscribed_product_name))
        // delivery_time 2 is shown as this evening slot.
        assertEquals("Evening 6pm to 8pm", rv.row(0).text(R.id.delivery_textView))
    }

    @Test
    fun mySubscriptionsListsBothAndCancelsOne() {
        val customer = freshCustomer()
        // Both subscriptions exist before sign-in, so the list must show them on its first load.
        addSubscription(customer, 501)
        addSubscription(customer, 401)
        signIn(customer)
        val home = open(HomeActivity::class.java)
        // Fires the drawer's My Subscription item as if it were tapped; settle() runs before the
        // list view is looked up on the home screen.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_my_subscription, 0)
        settle()
        val rv = home.findViewById<RecyclerView>(R.id.my_subscription_recyclerview)
        waitFor("two subscriptions") { rv.adapter?.itemCount == 2 }
        // Rows appear in the order the subscriptions were added, 501 then 401.
        assertEquals(listOf("Whole Wheat Bread", "Paneer Tikka Kit"),
            (0..1).map { rv.row(it).text(R.id.subscribed_product_name) })

        rv.row(1).findViewById<View>(R.id.cancel_subscription_view).performClick()
        // Confirms the cancel dialog.
        answer(true)
        val layout = home.findViewById<View>(R.id.my_subscription_layout)
        waitFor("cancel snackbar") { snackbarText(layout) == "Subscription cancelled" }

        // A cancelled subscription stays on the server with is_active "0"; the other keeps "1".
        assertEquals(mapOf("501" to "1", "401" to "0"),
            subscriptions(customer).associate { it["product_id"].asString to it["is_active"].asString })
        assertEquals(View.VISIBLE, rv.row(0).findViewById<View>(R.id.cancel_subscription_view).visibility)
        // The cancel button is hidden only on the cancelled row.
        assertEquals(View.GONE, rv.row(1).findViewById<View>(R.id.cancel_subscription_view).visibility)
    }

    @Test
    fun totalFollowsDaysAndQuantities() {
        storeSubscription(501 to 2, 302 to 1) // 2 × 40 + 75 = 155 a day
        val sub = open(SubscriptionActivity::class.java)
        fun total(expected: Double) = assertEquals(expected, sub.text(R.id.total_price_textview).toDouble(), 0.001)
        // Every day is the default schedule, so the total starts at 7 × 155 = 1085.
        total(7 * 155.0)
        sub.tap(R.id.selectdays_radiobutton)
        // Switching to selected days with none ticked drops the total to 0.
        total(0.0)
        sub.tap(R.id.monCheckBox); sub.tap(R.id.friCheckBox)
        // Monday and Friday give 2 × 155.
        total(310.0)
        // A second tap unticks Monday, leaving one day.
        sub.tap(R.id.monCheckBox)
        total(155.0)

        val rv = sub.findViewById<RecyclerView>(R.id.product_recyclerview)
        rv.row(0).findViewById<View>(R.id.quantity_add_imageview).performClick() // 3 × 40 + 75 = 195
        total(195.0)
        sub.tap(R.id.everyday_radiobutton)
        total(7 * 195.0)
        // Row 1's quantity goes from 1 to 2, so 2 × 75 = 150 and the week totals 7 × 270 = 1890.
        rv.row(1).findViewById<View>(R.id.quantity_add_imageview).performClick() // 120 + 150 = 270
        total(7 * 270.0)
        // Stepper changes on the subscription screen are written back to the stored product list.
        assertEquals(listOf(3, 2), stored().map { it.quantity })

        // Rows are removed from last to first so each index is still valid after the row below it
        // is removed; answer(true) confirms each removal, and with no products left the Subscribe
        // button is no longer shown.
        for (i in 1 downTo 0) { rv.row(i).findViewById<View>(R.id.product_remove_imageview).performClick(); answer(true) }
        assertFalse(sub.findViewById<View>(R.id.subscribe_now_layout).isShown)
    }
}
