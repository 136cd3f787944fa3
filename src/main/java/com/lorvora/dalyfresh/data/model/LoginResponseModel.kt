/*
 * Status, message and account fields, with a billing model that cannot be null.
 */
package com.lorvora.dalyfresh.data.model

data class LoginResponseModel(
    var status: Boolean,
    val id: Int,
    val username: String,
    val email: String,
    val billing: LoginBillingModel,
    val message: String
)
