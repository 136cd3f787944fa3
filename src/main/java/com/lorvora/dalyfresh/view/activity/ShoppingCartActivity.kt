package com.lorvora.dalyfresh.view.activity

/**
 * Request code for a login result, distinct from CATEGORY_FILTER_REQUEST.
 */
const val LOGIN_REQUEST = 201
