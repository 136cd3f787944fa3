/*
 * Immutable subscription record whose every field, from ids and quantity to weekday values and
 * timestamps, is a String; Java-Serializable.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

/**
 * SubscriptionDetailModel types frequency and weekdays as Int; here they need parsing.
 */
data class SubscriptionModel(
  val id           : String,
  val customer_id  : String,
  val variation_id : String,
  val quantity     : String,
  val shipping_method : String,
  val payment_method  : String,
  val start_dt     : String,
  val frequency    : String,
  val sun          : String,
  val mon          : String,
  val tue          : String,
  val wed          : String,
  val thurs        : String,
  val fri          : String,
  val sat          : String,
  val is_active    : String,
  val date_created : String,
  val date_modified: String,
  val last_order_dt: String
):Serializable
