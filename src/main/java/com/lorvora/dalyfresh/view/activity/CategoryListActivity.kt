package com.lorvora.dalyfresh.view.activity

/**
 * Extra read in CategotyListActivity.init to choose category or sub-category mode.
 */
const val ARGS_NAVIGATION_FROM = "navigation_from"
