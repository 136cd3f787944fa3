/*
 * Wraps a status flag, a nullable list of promo codes and a message.
 */
package com.lorvora.dalyfresh.data.model

import java.util.ArrayList

data class PromoCodeResposneModel(val status: Boolean, val listOfCodes: ArrayList<PromoCodeModel>?, val mesage: String)
