package com.lorvora.dalyfresh.view.fragment

/**
 * Bundle key; the writer and the reader of the arguments must share it.
 */
const val ARGS_CATEGORY_ID = "category_id"
const val MEAL_KIT_ID = 22
const val CATLOG_VISIBLE = "visible"
/**
 * A String, so it is passed as text, not as a number.
 */
const val PAGE_SIZE = "20"
