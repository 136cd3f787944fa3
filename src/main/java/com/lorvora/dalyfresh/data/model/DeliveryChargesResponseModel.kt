/*
 * Carries a status flag, a message and a nullable list of shipping zones.
 */
package com.lorvora.dalyfresh.data.model

data class DeliveryChargesResponseModel(
    var status: Boolean,
    var data: ArrayList<ShippingZoneModel>?,
    var message: String
)
