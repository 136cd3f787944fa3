/*
 * Pairs a coupon code with its discount, both kept as strings.
 */
package com.lorvora.dalyfresh.data.model

data class CouponModel(
    val code: String,
    val discount: String
)
