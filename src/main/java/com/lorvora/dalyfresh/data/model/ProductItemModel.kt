/*
 * Serializable order line item; subtotal, tax and variation id are kept as strings.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class ProductItemModel(
    val product_id: Int,
    val quantity: Int,
    val name: String,
    val subtotal: String,
    val subtotal_tax: String,
    val variation_id: String
) : Serializable
