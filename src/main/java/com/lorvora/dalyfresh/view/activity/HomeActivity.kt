package com.lorvora.dalyfresh.view.activity

const val LOGOUT_INDEX = 6
const val HOME_INDEX = 0
const val LOGIN_REQUEST_FOR_PROFILE = 201
const val LOGIN_REQUEST_FOR_MY_ORDER = 202
const val LOGIN_REQUEST_FOR_HOME = 203
const val LOGIN_REQUEST_FOR_MY_RECIPE = 204
const val USER_ID = "user_id"
/**
 * Compared with the ARGS_NAVIGATION_FROM extra to choose the list mode.
 */
const val FRAGMENT_CATEGORY = "category"
const val FRAGMENT_SUB_CATEGORY = "sub_category"
