package com.lorvora.dalyfresh.data.model

/**
 * Not Serializable, unlike ShippingModel and ShippingLineModel, so it cannot be a Serializable
 * extra.
 */
data class ShippingZoneModel(val instance_id: Int,
                         val title: String,
                         val method_id: String,
                         val settings: SettingModel
)
