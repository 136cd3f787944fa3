/*
 * Carries one subscription record as plain values: ids, quantity, schedule fields including one
 * per weekday, shipping address and method, contact details, totals and product display data.
 * Every field is a String, so numeric or flag values must be parsed by callers, and Serializable
 * lets the whole record be passed as a serialized object.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

/**
 * Only is_active is a var, so it is the one field that can change after construction. The
 * generated equals, hashCode and copy cover all constructor fields, so changing it alters
 * equality.
 */
data class PlaceSubscriptionResponseModel(
    val id: String,
    val customer_id: String,
    val product_id: String,
    val variation_id: String,
    val quantity: String,
    val payment_method: String,
    val start_dt: String,
    val frequency: String,
    val delivery_time: String,
    val sun: String,
    val mon: String,
    val tue: String,
    val wed: String,
    val thurs: String,
    val fri: String,
    val sat: String,
    val first_name: String,
    val last_name: String,
    val address_line_1: String,
    val address_line_2: String,
    val city: String,
    val pincode: String,
    val state: String,
    val country: String,
    val shipping_method_id: String,
    val shipping_method_title: String,
    val shipping_total: String,
    val phone: String,
    val email: String,
    var is_active: String,
    val date_created: String,
    val date_modified: String,
    val last_order_dt: String,
    val subtotal: String,
    val product_name: String,
    val product_image_url: String,
): Serializable
