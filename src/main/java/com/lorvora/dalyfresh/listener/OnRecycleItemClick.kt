/*
 * Callback reporting the position of a clicked list item.
 */
package com.lorvora.dalyfresh.listener

interface OnRecycleItemClick {
    fun onClick(pos: Int)
}
