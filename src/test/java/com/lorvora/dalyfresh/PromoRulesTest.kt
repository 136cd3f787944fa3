/*
 * Checks the promo code rules of the cart screen against coupons in the server seed, using
 * CartScreen's helpers. refused applies a code and asserts the error text, a hidden offer and a
 * cleared coupon; accepted codes are checked through totals().
 */
package com.lorvora.dalyfresh

import android.app.Activity

import com.lorvora.dalyfresh.data.model.CouponModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The promo code rules of the cart screen, against the seed's coupons. */
class PromoRulesTest : CartScreen() {

    /**
     * The code doubles as the assert message, so a failing check names the coupon being tested.
     */
    private fun Activity.refused(code: String, message: String) {
        apply(code)
        assertEquals(code, message, text(R.id.promocode_apply_error))
        assertTrue(shown(R.id.promocode_apply_error))
        assertTrue(!shown(R.id.offer_layout))
        assertEquals("", pref.appliedCouponCode)
        assertEquals(CouponModel("", "0"), coupon())
    }

    @Test
    fun signInKnownCodeExpiryAndMinimumAreChecked() {
        // 75 + 2×40 = 155, below FRESH10's minimum of 200.
        storeCart(302 to 1, 501 to 2)
        val cart = openCart()
        cart.refused("FRESH10", "Please sign in to apply a promo code")
        signIn()
        cart.refused("NOSUCH5", "Invalid promo code")
        cart.refused("OLD20", "This promo code has expired")
        cart.refused("FRESH10", "Minimum purchase of 200.00 required.")
        assertEquals(listOf("Items (2)", "155.0", "-", "155.0"), cart.totals())

        // One more 302 brings the cart to 230, which clears 200: 10% gives 23.0 off and 207.0 to
        // pay.
        cart.tap(0, R.id.quantity_add_imageview)
        cart.apply("FRESH10")
        assertEquals(listOf("Items (2)", "230.0", "23.0", "207.0"), cart.totals())
    }

    @Test
    fun percentRoundsUpFixedCartTakesItsAmountAndEachCustomerMayUseItOnce() {
        val id = freshCustomer()
        signIn(id, "Ravi Kumar")
        // 3×75 + 85 = 310.
        storeCart(302 to 3, 308 to 1)
        val cart = openCart()
        cart.apply("TREAT12") // 12.34 % of 310 = 38.254
        // The percent discount is rounded up to the cent, so 38.254 becomes 38.26.
        assertEquals(listOf("Items (2)", "310.0", "38.26", "271.74"), cart.totals())
        // FLAT50 replaces TREAT12 rather than stacking with it: 310 − 50 = 260.
        cart.apply("FLAT50")
        assertEquals(listOf("Items (2)", "310.0", "50.0", "260.0"), cart.totals())
        assertEquals(CouponModel("flat50", "50.0"), coupon())

        // An order carrying flat50 in its coupon lines counts as this customer's one use of the
        // code.
        serverPost("wp-json/wc/v3/orders", """{"payment_method":"cod","status":"on-hold","customer_id":"$id",
            "line_items":[{"product_id":302,"quantity":3,"name":"Apple Juice","subtotal":"225.0","subtotal_tax":"0","variation_id":"0"},
            {"product_id":308,"quantity":1,"name":"Guava Juice","subtotal":"85.0","subtotal_tax":"0","variation_id":"0"}],
            "shipping_lines":[],"coupon_lines":[{"code":"flat50","discount":"50.0"}],"transaction_id":""}""")

        // the used-up code stored with the cart is dropped when the cart reopens, and refused when typed again
        val again = openCart()
        assertEquals(listOf("Items (2)", "310.0", "-", "310.0"), again.totals())
        assertEquals("", pref.appliedCouponCode)
        again.refused("FLAT50", "You have reached the usage limit for this promo code")
    }

    @Test
    fun categoryCouponCountsOnlyItsOwnLinesEachAboveTheMinimum() {
        signIn()
        storeCart(605 to 3, 501 to 2)
        // Neither 605 nor 501 is in JUICE15's category, so the code is refused as invalid.
        openCart().refused("JUICE15", "Invalid promo code")

        storeCart(605 to 3, 302 to 1)
        val cart = openCart()
        // The cart totals 225, but only 302's 75 counts toward the 150 minimum. A second 302 makes
        // 150, and 15% of that is 22.5.
        cart.refused("JUICE15", "Minimum purchase of 150.00 required")
        cart.tap(1, R.id.quantity_add_imageview)
        cart.apply("JUICE15")
        assertEquals(listOf("Items (2)", "300.0", "22.5", "277.5"), cart.totals())
        assertEquals(CouponModel("juice15", "22.5"), coupon())
    }
}
