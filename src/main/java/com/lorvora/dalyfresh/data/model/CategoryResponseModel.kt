/*
 * Pairs a status flag and a message with a nullable, reassignable list of categories.
 */
package com.lorvora.dalyfresh.data.model

data class CategoryResponseModel(
    var status: Boolean,
    var data: ArrayList<CategoModel>?,
    var message: String
)
