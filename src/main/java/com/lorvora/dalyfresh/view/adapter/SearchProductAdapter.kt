/*
 * Renders search results with a name, an image, a sale price, a struck-through regular price and
 * an out-of-stock badge. Taps are forwarded to an optional listener only for products that are in
 * stock. Binding also writes derived values back into each model: prices and variation_id taken
 * from the first variation, the regular price standing in for a blank or "0" sale price, and
 * in_stock forced to false when no usable price remains. Anything that reads the list after it has
 * been displayed sees these values.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.view.activity.VARIABLE

import kotlinx.android.synthetic.main.list_item_search_product.view.*

class SearchProductAdapter(
    val context: Context,
    var mListOfProducts: ArrayList<ProductModel>,
    val listener: OnRecycleItemClick?
) :
    RecyclerView.Adapter<SearchProductAdapter.ViewHolder>() {


    override fun getItemCount() = mListOfProducts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.list_item_search_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = mListOfProducts[position]
        holder.itemView.product_name_textview.text = mListOfProducts[position].name
        // For "variable" products the first variation supplies both prices, and its id becomes
        // variation_id. One with no variations is priced from its own prices.
        val isVariablePrice = product.type == VARIABLE && !product.product_variations.isNullOrEmpty()
        if (isVariablePrice){
            if (product.product_variations != null && product.product_variations.isNotEmpty()){
                product.sale_price = product.product_variations[0].sale_price
                product.regular_price = product.product_variations[0].regular_price
                product.variation_id = product.product_variations[0].id.toString()
                // A sale price that is null, empty or "0" means there is no discount. The regular
                // price is then shown as the sale price and the old-price view is hidden. For
                // example, a sale price of "0" with a regular price of "120" displays "120" alone.
                if (product.sale_price == null || product.sale_price.isEmpty() || product.sale_price == "0") {
                    holder.itemView.discard_price_textview.visibility = View.GONE
                    product.sale_price = product.regular_price
                } else {
                    holder.itemView.discard_price_textview.visibility = View.VISIBLE
                }
                holder.itemView.sale_price_textview.text = mListOfProducts[position].sale_price
                holder.itemView.discard_price_textview.text = mListOfProducts[position].regular_price
                // The strike-through bit is only ever added here, because this view shows nothing
                // but the old price.
                holder.itemView.discard_price_textview.paintFlags =
                    holder.itemView.discard_price_textview.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }else{
            if (product.sale_price == null || product.sale_price.isEmpty() || product.sale_price == "0") {
                holder.itemView.discard_price_textview.visibility = View.GONE
                product.sale_price = product.regular_price
            } else {
                holder.itemView.discard_price_textview.visibility = View.VISIBLE
            }
            holder.itemView.sale_price_textview.text = mListOfProducts[position].sale_price
            holder.itemView.discard_price_textview.text = mListOfProducts[position].regular_price
            holder.itemView.discard_price_textview.paintFlags =
                holder.itemView.discard_price_textview.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Clears the image view when there are no images, so a recycled row does not keep the
        // previous product's picture.
        if (mListOfProducts[position].images != null && mListOfProducts[position].images.isNotEmpty()) {
            Glide.with(context)
                .load(mListOfProducts[position].images[0].src)
                .into(holder.itemView.product_imageview)
        } else {
            Glide.with(context).clear(holder.itemView.product_imageview)
        }

        // By this point the sale price has already been replaced by the regular price if it was
        // blank. The check below is true only when both prices are unusable, for example sale "0"
        // and regular "", which leaves an empty sale price and marks the product out of stock.
        val instock = product.in_stock
        if (product.sale_price == null || product.sale_price.isEmpty() || product.sale_price == "0") {
            product.in_stock = false
        }else{
            product.in_stock = instock
        }

        // This overrides the visibility set earlier. A real sale price equal to the regular price,
        // such as "50" and "50", also hides the struck-through old price.
        if (product.sale_price == product.regular_price) {
            holder.itemView.discard_price_textview.visibility = View.GONE
        } else {
            holder.itemView.discard_price_textview.visibility = View.VISIBLE
        }

        if (mListOfProducts[position].in_stock) {
            holder.itemView.out_of_stock_textview.visibility = View.GONE
        } else {
            holder.itemView.out_of_stock_textview.visibility = View.VISIBLE
        }


        if (mListOfProducts[position].images != null && mListOfProducts[position].images.isNotEmpty()) {
            Glide.with(context)
                .load(mListOfProducts[position].images[0].src)
                .into(holder.itemView.product_imageview)
        }

        // Ignores taps on out-of-stock products, including those marked out of stock during this
        // bind. It also ignores taps when no listener was given.
        holder.itemView.setOnClickListener {
            if (listener != null && mListOfProducts[position].in_stock)
                listener.onClick(position)

        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
