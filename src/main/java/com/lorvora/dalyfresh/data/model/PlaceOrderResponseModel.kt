/*
 * Holds a placed-order response: an http_status flag, order id, status, creation date, money
 * totals kept as strings, nullable item and shipping lists, and a message.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization of an instance succeeds only if every element in a non-null line_items or
 * shipping_lines list is serializable too.
 */
data class PlaceOrderResponseModel(

	var http_status       : Boolean,

	val id                : Int,
	var status            : String,
	val date_created      : String,
	val total_tax         : String,
	val shipping_total    : String,
	val discount_total    : String,
	val total             : String,
	val payment_method    : String,
	val line_items        : ArrayList<ProductItemModel>?,
	val shipping_lines    : ArrayList<ShippingLineModel>?,
	val message           : String

) : Serializable
