package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

/**
 * Same shape as PlaceOrderRequestModel minus status, totals, coupon_lines and transaction_id;
 * every field is val.
 */
data class PlaceOrderRequestModeltemp (
    val payment_method:String,
    val payment_method_title:String,
    val customer_id:String,
    val billing: LoginBillingModel?,
    val shipping:ShippingModel?,
    val shipping_lines: ArrayList<PickUpModel>,
    val line_items: ArrayList<ProductItemModel>
)
