package com.lorvora.dalyfresh.view.activity

/**
 * Shared string constants; any stored or passed copy must match exactly.
 */
const val SUBSCRIPTION = "subscription"
const val VARIABLE = "variable"
