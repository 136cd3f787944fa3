/*
 * Callback for cart list clicks, passing an action string and position.
 */
package com.lorvora.dalyfresh.listener

interface OnCartRecycleItemClick {
    fun onClick(type:String,pos: Int)
}
