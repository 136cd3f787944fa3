/*
 * A serializable pair of one string key and one string value.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class MetaDatModel (
    val key:String,
    val value:String
):Serializable
