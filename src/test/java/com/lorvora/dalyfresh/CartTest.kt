/*
 * Robolectric tests of the cart screen. CartScreen writes a cart into preferences as JSON, opens
 * ShoppingCartActivity once its loading layout is gone, and reads rows, totals, the stored cart
 * and the stored coupon back out. CartTest drives the quantity buttons, removal dialogs, order-now
 * routing and promo codes, and checks the screen and preferences after each step. The cart must be
 * stored before openCart for the rows to show it, and every tap or click settles the main looper
 * so the next assert sees the updated views.
 */
package com.lorvora.dalyfresh

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.data.model.CouponModel
import com.lorvora.dalyfresh.view.activity.AddressActivity
import com.lorvora.dalyfresh.view.activity.LoginActivity
import com.lorvora.dalyfresh.view.activity.ShoppingCartActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The cart screen as the bag icon opens it, over a cart stored the way the product dialog stores it. */
abstract class CartScreen : ShopTest() {

    /** Each (product id, quantity) as served, priced as the dialog prices it (first variation, else sale or regular price). */
    fun storeCart(vararg lines: Pair<Int, Int>) {
        // Each product is fetched from the server and reshaped so totals can read sale_price. A
        // variable product takes its first variation's prices, id and unit and marks it selected.
        // Any other product gets variation_id "0" and an empty unit. With Apple Juice (302) at 75
        // and Orange Juice (301) at 65, the cart 302×2 plus 301×1 totals 215.
        pref.cartProduct = Gson().toJson(CartProductModel(ArrayList(lines.map { (id, qty) ->
            val p = product(id)
            // A variable product with no variations falls through to the simple-product branch.
            val v = p.product_variations.firstOrNull()
            if (p.type == "variable" && v != null) {
                v.isSelected = true
                p.sale_price = v.sale_price; p.regular_price = v.regular_price; p.variation_id = v.id.toString(); p.unit = v.unit
            } else { p.variation_id = "0"; p.unit = "" }
            // An empty or "0" sale price would otherwise total the line at nothing, so the regular
            // price is used instead.
            if (p.sale_price.isEmpty() || p.sale_price == "0") p.sale_price = p.regular_price
            p.quantity = qty
            p
        })))
    }

    /**
     * Returns only after the loading layout is GONE, so rows and totals reflect the finished load;
     * waitFor fails the test if that never happens.
     */
    fun openCart(): ShoppingCartActivity = open(ShoppingCartActivity::class.java).also {
        waitFor("promo codes") { it.findViewById<View>(R.id.layout_loading).visibility == View.GONE }
    }

    /**
     * Reduces the stored cart to (id, quantity) pairs in stored order, so comparisons check the
     * order as well as the counts.
     */
    fun stored() = Gson().fromJson(pref.cartProduct, CartProductModel::class.java).listOfProduct.map { it.id to it.quantity }

    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Goes through RecyclerView.row, which lays the list out first so the view holder exists.
     */
    fun Activity.row(i: Int): View = findViewById<RecyclerView>(R.id.product_recyclerview).row(i)

    /**
     * Each row reads as "trimmed name xQuantity", for example "Apple Juice x2".
     */
    fun Activity.rows() = (0 until findViewById<RecyclerView>(R.id.product_recyclerview).adapter!!.itemCount).map {
        row(it).findViewById<TextView>(R.id.product_name_textview).text.trim().toString() + " x" +
            row(it).findViewById<TextView>(R.id.product_quantity_textview).text
    }

    /**
     * Unlike ShopTest's tap(id), this asserts that performClick reports a handled click before
     * settling.
     */
    fun Activity.tap(i: Int, id: Int) { assertTrue(row(i).findViewById<View>(id).performClick()); settle() }

    /**
     * Takes a String on Activity, so cart.apply("X") calls this helper rather than the scope
     * function. It opens the promo field, fills it and presses apply; click settles after the
     * apply.
     */
    fun Activity.apply(code: String) {
        click(R.id.have_promo_code_textview)
        findViewById<EditText>(R.id.promo_code_editetext).setText(code)
        click(R.id.promo_code_apply_textview)
    }

    /** Totals as shown: items, total, offer (when shown), grand total. */
    fun Activity.totals() = listOf(text(R.id.total_item_textview), text(R.id.total_price_textview),
        if (shown(R.id.offer_layout)) text(R.id.offer_discount_textview) else "-", text(R.id.grand_total_textview))

    /**
     * Decodes the discount record the cart screen stores; refused codes leave it as ("", "0").
     */
    fun coupon() = Gson().fromJson(pref.couponDiscout, CouponModel::class.java)
}

class CartTest : CartScreen() {

    @Test
    fun rowsAndTotalsFollowQuantityChangesAndRemoval() {
        storeCart(302 to 2, 301 to 1)
        val cart = openCart()
        assertEquals(listOf("Apple Juice x2", "Orange Juice 500 ml x1"), cart.rows())
        // "-" stands for a hidden offer layout; with no coupon the grand total equals the total.
        assertEquals(listOf("Items (2)", "215.0", "-", "215.0"), cart.totals())

        // Row 0 goes to 3: 3×75 + 65 = 290, and the new quantity is persisted.
        cart.tap(0, R.id.quantity_add_imageview)
        assertEquals(listOf("Apple Juice x3", "Orange Juice 500 ml x1"), cart.rows())
        assertEquals(listOf("Items (2)", "290.0", "-", "290.0"), cart.totals())
        assertEquals(listOf(302 to 3, 301 to 1), stored())

        cart.tap(0, R.id.quantity_minus_imageview)
        assertEquals(listOf("Items (2)", "215.0", "-", "215.0"), cart.totals())
        assertEquals(listOf(302 to 2, 301 to 1), stored())

        // lowering a single item asks to remove it; "no" keeps it
        cart.tap(1, R.id.quantity_minus_imageview)
        // answer(false) presses the dialog's negative button.
        answer(false)
        assertEquals(listOf("Apple Juice x2", "Orange Juice 500 ml x1"), cart.rows())
        assertEquals(listOf(302 to 2, 301 to 1), stored())

        cart.tap(0, R.id.product_remove_imageview)
        answer(true)
        assertEquals(listOf("Orange Juice 500 ml x1"), cart.rows())
        assertEquals(listOf("Items (1)", "65.0", "-", "65.0"), cart.totals())
        assertEquals(listOf(301 to 1), stored())

        // Removing the last item with "yes" stores an empty list and swaps in the empty
        // placeholder.
        cart.tap(0, R.id.quantity_minus_imageview)
        answer(true)
        assertTrue(cart.shown(R.id.cart_empty_placeholder_layout))
        assertEquals(emptyList<Pair<Int, Int>>(), stored())

        // A fresh screen over the stored empty cart must show the placeholder and hide the cart
        // content.
        val again = openCart()
        assertTrue(again.shown(R.id.cart_empty_placeholder_layout))
        assertTrue(!again.shown(R.id.shopping_cart_nestedscrollview))
    }

    @Test
    fun orderNowAsksGuestsToSignInFirst() {
        storeCart(302 to 1, 304 to 1)
        // Set to something other than "order" so the next assert proves that order-now rewrites
        // it.
        pref.orderRequestType = "subscription"
        val cart = openCart()
        cart.click(R.id.order_now_layout)
        // The same start is checked both as a request for a result (intent and code) and through
        // next().
        val login = shadowOf(cart).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, next(cart).component!!.className)
        assertTrue(login.intent.getBooleanExtra("is_callback", false))
        assertEquals(201, login.requestCode)
        assertEquals("order", pref.orderRequestType)

        // A cancelled login starts nothing; an OK result, even with an empty intent, continues to
        // AddressActivity.
        shadowOf(cart).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(cart).nextStartedActivity)
        shadowOf(cart).receiveResult(login.intent, Activity.RESULT_OK, Intent())
        assertEquals(AddressActivity::class.java.name, next(cart).component!!.className)

        // A user who is already signed in skips login and goes straight to the address screen.
        signIn()
        pref.orderRequestType = "subscription"
        cart.click(R.id.order_now_layout)
        assertEquals(AddressActivity::class.java.name, next(cart).component!!.className)
        assertEquals("order", pref.orderRequestType)
    }

    @Test
    fun promoCodeTakesItsDiscountOffAndFollowsTheCart() {
        // Without sign-in the code would be refused, as PromoRulesTest shows.
        signIn()
        storeCart(302 to 2, 301 to 1)
        val cart = openCart()
        assertTrue(!cart.shown(R.id.offer_layout))
        cart.click(R.id.have_promo_code_textview)
        assertTrue(cart.shown(R.id.promo_code_root_layout))

        // FRESH10 takes 10%: 215 gives 21.5 off and 193.5 to pay. The code is stored in lower
        // case.
        cart.apply("FRESH10")
        assertEquals(listOf("Items (2)", "215.0", "21.5", "193.5"), cart.totals())
        assertTrue(!cart.shown(R.id.promo_code_root_layout))
        assertEquals("fresh10", pref.appliedCouponCode)
        assertEquals(CouponModel("fresh10", "21.5"), coupon())

        // The discount follows the cart: 290 gives 29.0 off and 261.0 to pay, and the stored
        // coupon is rewritten to match.
        cart.tap(0, R.id.quantity_add_imageview)
        assertEquals(listOf("Items (2)", "290.0", "29.0", "261.0"), cart.totals())
        assertEquals(CouponModel("fresh10", "29.0"), coupon())

        // the stored code is applied again when the cart reopens
        assertEquals(listOf("Items (2)", "290.0", "29.0", "261.0"), openCart().totals())
        assertEquals(CouponModel("fresh10", "29.0"), coupon())
    }
}
