/*
 * Holds one shipping method line with its id, title and total.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

/**
 * The total is kept as a String, not a number.
 */
data class ShippingLineModel(val method_id: String,
                             val method_title: String,
                             val total: String) : Serializable
