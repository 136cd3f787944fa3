package com.lorvora.dalyfresh.view.activity

/**
 * Intent extra key; senders and readers must match it exactly.
 */
const val IS_CALLBACK_REQUESTED = "is_callback"
