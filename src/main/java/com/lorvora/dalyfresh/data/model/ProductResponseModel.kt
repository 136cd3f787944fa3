/*
 * Response wrapper whose data list may be null, so readers must null-check it.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class ProductResponseModel(
    var status: Boolean,
    var data: ArrayList<ProductModel>?,
    var message: String
)
