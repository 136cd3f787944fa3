/*
 * Holds one order placement request: payment and customer strings, optional billing and shipping,
 * and array lists of shipping lines, line items and coupons.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

/**
 * Only shipping_total and discount_total are var, so only those two can be reassigned after
 * construction.
 */
data class PlaceOrderRequestModel (
    val payment_method:String,
    val status:String,
    val payment_method_title:String,
    val customer_id:String,
    val billing: LoginBillingModel?,
    val shipping:ShippingModel?,
    var shipping_total:String,
    var discount_total: String,
    val shipping_lines: ArrayList<PickUpModel>,
    val line_items: ArrayList<ProductItemModel>,
    val coupon_lines:ArrayList<CouponModel>,
    val transaction_id:String
)
