/*
 * Describes one promo code: its amount and discount type, category ids, minimum amount, expiry,
 * users and per-user limit, mostly kept as strings.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class PromoCodeModel(
    val id: Int,
    val code: String,
    val amount: String,
    val discount_type: String,
    val product_categories: ArrayList<Int>,
    val minimum_amount: String,
    val date_expires: String,
    val used_by: ArrayList<String>,
    val usage_limit_per_user: String
)
