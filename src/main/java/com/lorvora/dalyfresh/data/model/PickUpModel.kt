/*
 * A serializable option carrying title, method and instance ids, string totals, and a mutable
 * isSelected flag.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class PickUpModel(

    val title: String,
    val method_title: String,
    val method_id: String,
    val instance_id: String,

    var total: String,
    var total_tax: String,

    var isSelected: Boolean
):Serializable
