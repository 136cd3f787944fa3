/*
 * Holds a shipping address; it is Serializable, unlike ShippingZoneModel.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

/**
 * Only the names and state are var, so they can be changed after creation; the other fields are
 * fixed.
 */
data class ShippingModel(var first_name: String,
                         var last_name: String,
                         val address_1: String,
                         val address_2: String,
                         val city: String,
                         var state: String,
                         val postcode: String,
                         val country: String) : Serializable
