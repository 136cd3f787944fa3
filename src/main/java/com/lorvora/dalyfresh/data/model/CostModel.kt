/*
 * Wraps a single cost value, kept as a string rather than a number.
 */
package com.lorvora.dalyfresh.data.model

data class CostModel(
    val value: String
)
