/*
 * Pairs a customer id with a product id, both private, so other code cannot read them.
 */
package com.lorvora.dalyfresh.data.model

data class SubscriptionRequestModel (
    private val customer_id:String,
    private val product_id:String
)
