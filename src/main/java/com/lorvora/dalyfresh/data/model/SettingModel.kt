/*
 * Pairs a cost setting with a minimum-amount setting; neither is nullable.
 */
package com.lorvora.dalyfresh.data.model

data class SettingModel(
    val cost: CostModel,
    val min_amount: MinAmountModel
)
