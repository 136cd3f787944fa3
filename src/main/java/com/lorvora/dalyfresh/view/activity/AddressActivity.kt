package com.lorvora.dalyfresh.view.activity

/**
 * Intent extra keys; sender and receiver must use the same string.
 */
const val MY_RECIPE_ID = "my_recipe_ids"
const val POSTCODE = "postcode"
