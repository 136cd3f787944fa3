/*
 * Describes a category with ids, an optional image, text fields and a nullable, reassignable
 * product list; as Serializable, it can be written out with Java serialization.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class CategoModel(
    val id: Int,
    val name: String,
    val slug: String,
    val parent: Int,
    val image: ProductImageModel?,
    val drawable: Int,
    val description: String,
    val display: String,
    var productList: ArrayList<ProductModel>?,
): Serializable
