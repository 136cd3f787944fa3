/*
 * Pairs a status flag and message with account fields; billing, shipping and metadata may be null.
 */
package com.lorvora.dalyfresh.data.model

data class CustomerDetailsModel(
    var status: Boolean,
    val id: Int,
    val username: String,
    val email: String,
    val billing: LoginBillingModel?,
    val shipping: ShippingModel?,
    val message: String,
    val meta_data: ArrayList<MetaData>?
)
