/*
 * Holds a code string and a type string, both read-only and non-null.
 */
package com.lorvora.dalyfresh.data.model

data class ZipModel (
    val code: String,
    val type: String
        )
