package com.lorvora.dalyfresh.view.activity

const val ARGS_BILLING_DATA = "billing_data"
const val ARGS_PICKUP_DATA = "pickup_data"
/**
 * This key contains a space; senders and readers must match it exactly.
 */
const val ARGS_SHIPPING_ADDRESS = "shipping address"
const val ARGS_SHIPPING_TYPE = "shipping_type"
const val FLAT_RATE = "flat_rate"
const val FREE_SHIPPING = "free_shipping"
