/*
 * Holds a reassignable, mutable list of ProductModel entries as one value.
 */
package com.lorvora.dalyfresh.data.model

data class CartProductModel(
    var listOfProduct: ArrayList<ProductModel>,
)
