/*
 * Wraps a single value, held as a string rather than a number.
 */
package com.lorvora.dalyfresh.data.model

data class MinAmountModel(
        val value:String
)
