/*
 * Holds one product variation's prices, stock flag and unit; sale_price and isSelected can change
 * after construction, and the class is Serializable.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class ProductVariationModel (

    val id: Int,
    val regular_price: String,
    var sale_price: String,
    val in_stock: Boolean,
    val unit: String,
    var isSelected: Boolean = false,
) : Serializable
