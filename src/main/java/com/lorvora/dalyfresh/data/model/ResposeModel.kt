/*
 * Carries a single string response value.
 */
package com.lorvora.dalyfresh.data.model

data class ResposeModel(val response: String)
