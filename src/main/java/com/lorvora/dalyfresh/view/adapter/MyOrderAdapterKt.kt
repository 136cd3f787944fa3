@file:JvmName("MyOrderAdapterKt")

package com.lorvora.dalyfresh.view.adapter

/**
 * Raw order status values, compared by exact, case-sensitive match. Cancelled is matched as a
 * literal.
 */
const val ONHOLD = "on-hold"
const val PENDING = "pending"
const val PROCESSING = "processing"
const val SHIPPED = "shipped"
const val READY_TO_SHIP = "ready-to-ship"
const val COMPLETED = "completed"
const val LOCAL_PICKUP = "local_pickup"
const val REFUND = "refunded"
const val FAILED = "failed"
