/*
 * Sign-up request data with username, email, names and billing, but no password.
 */
package com.lorvora.dalyfresh.data.model

data class SignUpWithoutPasswordRequestModel(
  val username: String,
  val email: String,
  val billing: LoginBillingModel,
  val first_name: String,
  val last_name: String
)
