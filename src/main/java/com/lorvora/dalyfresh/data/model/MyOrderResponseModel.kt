/*
 * Pairs a status flag and message with a nullable PlaceOrderResponseModel list.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class MyOrderResponseModel (
    var status:Boolean,
    val orderList:ArrayList<PlaceOrderResponseModel>?,
    var message:String

)
