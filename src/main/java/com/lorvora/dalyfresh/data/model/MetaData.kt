/*
 * A plain string key-value pair; unlike MetaDatModel, it is not Serializable.
 */
package com.lorvora.dalyfresh.data.model

data class MetaData(val key: String, val value: String)
