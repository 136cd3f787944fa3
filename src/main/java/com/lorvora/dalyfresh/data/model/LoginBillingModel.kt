/*
 * Ten mutable, non-null address and contact strings; Serializable lets instances go through Java
 * object serialization.
 */
package com.lorvora.dalyfresh.data.model

import java.io.Serializable

data class LoginBillingModel(
    var first_name: String,
    var last_name: String,
    var email: String,
    var phone: String,
    var address_1: String,
    var address_2: String,
    var city: String,
    var state: String,
    var postcode: String,
    var country: String
):Serializable
