/*
 * Subscription schedule: start date, frequency, delivery time, one Int per weekday;
 * Java-Serializable.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class SubscriptionDetailModel(
  val start_dt: String,
  val frequency: Int,
  val delivery_time : Int,
  val sun: Int,
  val mon: Int,
  val tue: Int,
  val wed: Int,
  val thurs: Int,
  val fri: Int,
  val sat: Int,
) : Serializable
