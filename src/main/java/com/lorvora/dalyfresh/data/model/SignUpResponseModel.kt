/*
 * Holds a status flag, the account fields and a message.
 */
package com.lorvora.dalyfresh.data.model

/**
 * status is var, so it can be set after creation; only billing and shipping may be null.
 */
data class SignUpResponseModel(var status: Boolean,
                               val id: Int,
                               val username: String,
                               val email: String,
                               val billing: LoginBillingModel?,
                               val shipping: ShippingModel?,
                               val message: String)
