/*
 * Callback reporting a clicked product together with its category position.
 */
package com.lorvora.dalyfresh.listener

import com.lorvora.dalyfresh.data.model.ProductModel

interface OnProductClick {
    fun onClick(catPos:Int, model: ProductModel)
}
