/*
 * Wraps one private SharedPreferences file, named by the caller, with typed getters and setters
 * that subclasses can build on.
 */
package com.lorvora.dalyfresh.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes one SharedPreferences file; writes are visible at once to any new instance.
 */
open class BasePrefManager(context: Context, prefName: String) {

    private val mPreferences: SharedPreferences =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        // apply updates memory at once and writes the file in the background, so a failed disk
        // write is not reported here.
        mPreferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String {
        // The platform getter's type allows null, and the elvis keeps the result non-null.
        return mPreferences.getString(key, defaultValue) ?: defaultValue
    }

    fun putBoolean(key: String, value: Boolean) {
        mPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mPreferences.getBoolean(key, defaultValue)
    }
}
