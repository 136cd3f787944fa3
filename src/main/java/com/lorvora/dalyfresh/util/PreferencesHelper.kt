/*
 * Exposes the app's persisted settings and cached JSON payloads as typed Kotlin properties, each
 * backed by one key in the store that BasePrefManager opens under the given name. Every getter
 * reads the store on each access and every setter writes through at once. Nothing is cached in
 * this class, so separate instances built from different contexts read and write the same keys.
 * Most string properties default to an empty string, which callers treat as "nothing stored"; the
 * application mode defaults to "resume" and the coupon discount to "0".
 */
package com.lorvora.dalyfresh.util

import android.content.Context

import javax.inject.Singleton

@Singleton
class PreferencesHelper(
    context: Context
) : BasePrefManager(context, "healthapp.preferences") {

    /**
     * Holds the signed-in user as AdminAuthResponseModel JSON written by LoginActivity. Other
     * screens parse it with Gson and call toInt on user_id, so it must hold a signed-in user
     * before any of them needs a customer id; HomeActivity empties it on logout.
     */
    var userData: String
        set(value) {
            putString(PREF_USER_DATA, value)
        }
        get() {
            return getString(PREF_USER_DATA, "")
        }

    var adminToken: String
        set(value) {
            putString(PREF_ADMIN_TOKEN, value)
        }
        get() {
            return getString(PREF_ADMIN_TOKEN, "")
        }

    var isLogin: Boolean
        set(value) {
            putBoolean(PREF_KEY_ISLOGGEDIN, value)
        }
        get() {
            return getBoolean(PREF_KEY_ISLOGGEDIN, false)
        }

    var isOnBoardingDisplayed: Boolean
        set(value) {
            putBoolean(PREF_ONBOARDING_DISPLAYED, value)
        }
        get() {
            return getBoolean(PREF_ONBOARDING_DISPLAYED, false)
        }

    /**
     * The activities write "resume" in onResume, "pause" in onPause and "killed" on a double-back
     * exit; with nothing stored, the default makes the app read as resumed.
     */
    var applicationMode: String
        set(value) {
            putString(PREF_APP_MODE, value)
        }
        get() {
            return getString(PREF_APP_MODE, "resume")
        }

    var categoryResponse: String
        set(categoryList) {
            putString(PREF_CATEGORY_LIST, categoryList)
        }
        get() {
            return getString(PREF_CATEGORY_LIST, "")
        }

    var subCategoryResponse: String
        set(subCategoryList) {
            putString(PREF_SUB_CATEGORY_LIST, subCategoryList)
        }
        get() {
            return getString(PREF_SUB_CATEGORY_LIST, "")
        }

    /**
     * Holds CartProductModel JSON, with an empty string meaning no cart; readers check for empty
     * before parsing, and every add rewrites the whole JSON.
     */
    var cartProduct: String
        set(cartProduct) {
            putString(PREF_CART_PRODUCT, cartProduct)
        }
        get() {
            return getString(PREF_CART_PRODUCT, "")
        }

    /**
     * MakePaymentActivity treats both an empty value and "0" as "no coupon"; any other value is
     * parsed as CouponModel JSON.
     */
    var couponDiscout: String
        set(couponValue) {
            putString(PREF_COUPON_VALUE, couponValue)
        }
        get() {
            return getString(PREF_COUPON_VALUE, "0")
        }

    /**
     * Comma-separated product ids; AddressActivity fills it from the customer's server meta data,
     * and MakePaymentActivity splits it on "," and trims each part before merging new ids.
     */
    var recipeOrderIds: String
        set(recipeOrderId) {
            putString(PREF_RECIPE_ORDER, recipeOrderId)
        }
        get() {
            return getString(PREF_RECIPE_ORDER, "")
        }

    var appliedCouponCode: String
        set(couponCode) {
            putString(PREF_APPLIED_COUPON_CODE, couponCode)
        }
        get() {
            return getString(PREF_APPLIED_COUPON_CODE, "")
        }

    var subscriptionProduct: String
        set(subscriptionProduct) {
            putString(PREF_SUBSCRIPTION_PRODUCT, subscriptionProduct)
        }
        get() {
            return getString(PREF_SUBSCRIPTION_PRODUCT, "")
        }

    /**
     * Compared with "subscription" across screens to switch between the subscription flow and the
     * cart order flow; any other value, including empty, means a cart order.
     */
    var orderRequestType: String
        set(orderType) {
            putString(PREF_ORDER_REQ_TYPE, orderType)
        }
        get() {
            return getString(PREF_ORDER_REQ_TYPE, "")
        }

    var subscriptionDetails: String
        set(subscriptionDetails) {
            putString(PREF_SUBSCRIPTION_DETAILS, subscriptionDetails)
        }
        get() {
            return getString(PREF_SUBSCRIPTION_DETAILS, "")
        }

    var setSubscriptionTotal: String
        set(setSubscriptionTotal) {
            putString(PREF_SUBSCRIPTION_TOTAL, setSubscriptionTotal)
        }
        get() {
            return getString(PREF_SUBSCRIPTION_TOTAL, "")
        }


    /**
     * Key strings are what is stored; renaming one leaves values saved under the old key unread.
     */
    companion object {
        private const val PREF_USER_DATA = "userdata"
        private const val PREF_ADMIN_TOKEN = "admin_token"
        private const val PREF_KEY_ISLOGGEDIN = "is_loggedin"
        private const val PREF_ONBOARDING_DISPLAYED = "onboarding_displayed"
        private const val PREF_APP_MODE = "app_mode"
        private const val PREF_CATEGORY_LIST = "category_list"
        private const val PREF_SUB_CATEGORY_LIST = "sub_category_list"
        private const val PREF_CART_PRODUCT = "cart_product"
        private const val PREF_COUPON_VALUE = "coupon_value"
        private const val PREF_RECIPE_ORDER = "recipe_order"
        private const val PREF_APPLIED_COUPON_CODE = "applied_coupon_code"
        private const val PREF_SUBSCRIPTION_PRODUCT = "subscription_product"
        private const val PREF_ORDER_REQ_TYPE = "order_req_type"
        private const val PREF_SUBSCRIPTION_DETAILS = "subscriptionDetails"
        private const val PREF_SUBSCRIPTION_TOTAL = "setSubscriptionTotal"
    }

}
