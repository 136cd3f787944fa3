/*
 * Holds one image source string, and implements Serializable so it can be serialized.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class ProductImageModel(
    val src: String
) : Serializable
