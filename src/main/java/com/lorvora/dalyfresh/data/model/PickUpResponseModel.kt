/*
 * Pairs a status flag and message with a nullable list of PickUpModel entries.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class PickUpResponseModel(
    val status:Boolean,
    val data:ArrayList<PickUpModel>?,
    val message:String
)
