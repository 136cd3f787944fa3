/*
 * Holds one key and value, both non-null strings.
 */
package com.lorvora.dalyfresh.data.model

data class ShippingLineMetaData (
    val key: String,
    val value: String
)
