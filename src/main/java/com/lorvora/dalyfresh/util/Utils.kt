/*
 * Shared helpers for screens and view models: preference access, snackbars, hiding the keyboard,
 * formatting server dates, spotting HTML and emails, reading a server error's message, and
 * building the authorization header. Some helpers exist twice, as a plain function and as an
 * extension, and the extension forwards to the plain body.
 */
@file:JvmName("Utils")

package com.lorvora.dalyfresh.util

import android.app.Activity
import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.google.android.material.snackbar.Snackbar

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Locale

fun getPref(context: Context): PreferencesHelper = PreferencesHelper(context)

/**
 * This and the function above would both compile to a static getPref(Context) in Utils, so the JVM
 * names must differ. The pref getter below is renamed for the same reason.
 */
@JvmName("getPrefOf")
fun Context.getPref(): PreferencesHelper = PreferencesHelper(this)

val Context.pref: PreferencesHelper
    @JvmName("prefOf") get() = PreferencesHelper(this)

fun showSnakbar(activity: Activity, message: String?, view: View) = showSnakbar(message, view)

fun showSnakbar(fragment: Fragment, message: String?, view: View) = showSnakbar(message, view)

fun showSnakbar(message: String?, view: View) {
    // A null message shows an empty snackbar.
    Snackbar.make(view, message ?: "", Snackbar.LENGTH_LONG).show()
}

fun hideKeyboard(activity: Activity, view: View) {
    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Shows a server date such as "2024-05-01T10:20:30" as "01 May 2024"; text it can't read is kept.
 */
fun getOrderDate(date: String): String {
    return try {
        // Only the first ten characters are parsed, so 2023-12-09 08:00:00 becomes 09 Dec 2023. An
        // empty string fails to parse and comes back empty.
        val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.take(10))
        SimpleDateFormat("dd MMM yyyy", Locale.US).format(parsed!!)
    } catch (e: Exception) {
        date
    }
}

@JvmName("getOrderDateOf")
fun String.getOrderDate(): String = getOrderDate(this)

/**
 * The text is cut at the first space, so 2023-12-09 08:00 keeps 2023-12-09.
 */
fun String.getOnlyDate(): String = getOrderDate(substringBefore(" "))

/**
 * Matches a < followed by a letter or / and later a >. So a <b>tag</b> matches, while 3 < 5 > 2
 * does not.
 */
val String.isHtml: Boolean
    get() = Regex("<[a-zA-Z/][^>]*>").containsMatchIn(this)

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * The "message" of the server's error JSON, or the body itself when it has none.
 */
fun ViewModel.getErrorMessage(errorMsg: String): String {
    return try {
        // A JSON body with no message key returns itself whole. A body that is not JSON throws and
        // also returns itself.
        JSONObject(errorMsg).optString("message", errorMsg)
    } catch (e: Exception) {
        errorMsg
    }
}

/**
 * The token is the Base64 of key:secret that SplashActivity stores.
 */
fun getHeaderToken(token: String): Map<String, String> = mapOf("Authorization" to "Basic $token")
