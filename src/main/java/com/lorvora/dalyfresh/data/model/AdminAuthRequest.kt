/*
 * Carries a username and password pair, both as plain strings.
 */
package com.lorvora.dalyfresh.data.model

data class AdminAuthRequest(
    val username: String,
    val password: String
)
