/*
 * Wraps a single non-null list of metadata entries as its only field.
 */
package com.lorvora.dalyfresh.data.model

data class MealKitInfoRequestModel(
    val meta_data: ArrayList<MetaData>
)
