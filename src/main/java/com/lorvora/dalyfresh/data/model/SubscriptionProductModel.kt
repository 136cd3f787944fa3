/*
 * Holds a replaceable list of ProductModel entries, since the property is a var.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class SubscriptionProductModel (
    var listOfProducts : ArrayList<ProductModel>
)
