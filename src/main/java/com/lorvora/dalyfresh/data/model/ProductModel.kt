/*
 * Serializable product record with nested image, metadata, category and variation lists, whose
 * element types must also be Serializable for Java serialization to succeed.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Prices stay strings; only unit and isMealKitProduct have defaults, so callers must pass in_stock
 * and every other field.
 */
data class ProductModel(
    val id: Int,
    var name: String,
    var regular_price: String,
    var sale_price: String,
    val type: String,
    var variation_id: String,
    val images: ArrayList<ProductImageModel>,
    var description: String,
    val meta_data: ArrayList<MetaDatModel>,
    val short_description: String,
    var quantity: Int,
    var categories: ArrayList<CategoModel>,
    val product_variations: ArrayList<ProductVariationModel>,
    var unit: String = "",
    var in_stock : Boolean,
    val catalog_visibility: String,
    var isMealKitProduct:Boolean = false
) : Serializable
