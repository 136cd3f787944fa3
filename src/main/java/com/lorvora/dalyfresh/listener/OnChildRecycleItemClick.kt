/*
 * Callback reporting a click inside nested lists by both positions.
 */
package com.lorvora.dalyfresh.listener

interface OnChildRecycleItemClick {
    fun onClick(parentPos:Int,childPos: Int)
}
