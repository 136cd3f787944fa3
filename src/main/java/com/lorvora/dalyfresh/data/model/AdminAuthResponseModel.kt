/*
 * Holds an authentication result: a mutable status flag, a token, user details and a message.
 */
package com.lorvora.dalyfresh.data.model

data class AdminAuthResponseModel(
    var status: Boolean,
    val token: String,
    val user_email: String,
    val user_nicename: String,
    val user_display_name: String,
    val user_id: String,
    val message: String
)
