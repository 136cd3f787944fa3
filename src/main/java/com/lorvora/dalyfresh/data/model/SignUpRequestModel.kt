/*
 * Groups a username, email, first and last names, and a billing model.
 */
package com.lorvora.dalyfresh.data.model

/**
 * Not Serializable, unlike ShippingModel.
 */
data class SignUpRequestModel(val username: String,
                              val email: String,
                              val billing: LoginBillingModel,
                              val first_name: String,
                              val last_name: String)
