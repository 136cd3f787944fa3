/*
 * Carries the fields of a subscription order request: customer, product and variation, quantity,
 * schedule, per-weekday values, shipping address and contact, and payment method.
 */
package com.lorvora.dalyfresh.data.model

/**
 * Every property is read-only except subtotal, which stays assignable after construction.
 */
data class PlaceSubscriptionRequestModel(
    val customer_id:Int,
    val product_id:Int,
    val variation_id:Int,
    val quantity:Int,
    val payment_method:String,
    val start_dt:String,
    val frequency:Int,
    val delivery_time:Int,

    val sun:Int,
    val mon:Int,
    val tue:Int,
    val wed:Int,
    val thurs:Int,
    val fri:Int,
    val sat:Int,

    val first_name:String,
    val last_name:String,
    val address_line_1:String,
    val address_line_2:String,
    val city:String,
    val pincode:String,
    val state:String,
    val country:String,
    val shipping_method_id:String,
    val shipping_method_title:String,
    val shipping_total:Float,
    val phone:String,
    val email:String,
    var subtotal:String
)
