/*
 * Wraps a single status string, the only field this request carries.
 */
package com.lorvora.dalyfresh.data.model

data class CancelOrderRequest(
    val status: String
)
