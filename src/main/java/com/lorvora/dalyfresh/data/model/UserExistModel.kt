/*
 * Holds a status flag, a message and a user list that callers must null-check.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class UserExistModel(
    val status: Boolean,
    val listOfUsers: ArrayList<SignUpResponseModel>?,
    val message: String
)
