/*
 * Pairs an attribute_pa_unit value with its display label; both strings are non-null.
 */
package com.lorvora.dalyfresh.data.model

data class VariationUnitModel (
    val attribute_pa_unit: String ,
    val label:String
        )
