/*
 * Same shape as MyOrderResponseModel, but the nullable list holds PlaceSubscriptionResponseModel
 * entries.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class MySubscriptionResponseModel (
    var status:Boolean,
    val orderList:ArrayList<PlaceSubscriptionResponseModel>?,
    var message:String

)
