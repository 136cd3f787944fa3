/*
 * Wraps a single ShippingModel under the property name shipping.
 */
package com.lorvora.dalyfresh.data.model

data class UpdateAddressRequestModel(
    val shipping:ShippingModel
)
