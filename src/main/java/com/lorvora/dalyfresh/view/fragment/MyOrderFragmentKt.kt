@file:JvmName("MyOrderFragmentKt")

package com.lorvora.dalyfresh.view.fragment

/**
 * Sent as the new status of an order being cancelled.
 */
const val CANCEL_ORDER = "cancelled"
