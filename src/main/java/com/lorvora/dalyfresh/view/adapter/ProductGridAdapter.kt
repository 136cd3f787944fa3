/*
 * Binds products into grid cells that show a name, the first image, a current price, a
 * struck-through regular price and an out-of-stock label. Binding also writes back into the shared
 * ProductModel objects. A missing or "0" sale_price becomes the regular_price, and variable
 * products copy their prices and variation_id from their first variation. in_stock is forced to
 * false when no usable price remains. Because of this, a product's click reaches the listener only
 * after it has been bound and only while it is in stock.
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
import kotlinx.android.synthetic.main.grid_iten_product.view.*
import java.util.ArrayList

class ProductGridAdapter(
    val context: Context,
    var mListOfProducts: ArrayList<ProductModel>,
    val listener: OnRecycleItemClick?
) : RecyclerView.Adapter<ProductGridAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return mListOfProducts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.grid_iten_product, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.product_name_textview.text = mListOfProducts[position].name

        val item = mListOfProducts[position]

        if (item.type == VARIABLE && !item.product_variations.isNullOrEmpty()) {
            // Variable products take their prices from the first variation; one with none is
            // priced from its own prices.
            if (!item.product_variations.isNullOrEmpty()) {
                item.sale_price = item.product_variations[0].sale_price
                item.regular_price = item.product_variations[0].regular_price
                // The chosen variation's id is stored on the product as a string, so it travels
                // with the model after binding.
                item.variation_id = item.product_variations[0].id.toString()

                // Example: sale "0" and regular "12.50" give sale_price "12.50" and a hidden
                // regular price, so only one price shows.
                if (item.sale_price.isNullOrEmpty() ||  item.sale_price.equals("0")) {
                    holder.itemView.discard_price_textview.visibility = View.GONE
                    item.sale_price = item.regular_price
                } else {
                    holder.itemView.discard_price_textview.visibility = View.VISIBLE
                }

                holder.itemView.sale_price_textview.text = mListOfProducts[position].sale_price
                holder.itemView.discard_price_textview.text = mListOfProducts[position].regular_price
                // The strike-through flag is OR-ed onto the existing paint flags, so the text's
                // other paint settings are kept.
                holder.itemView.discard_price_textview.paintFlags =
                    holder.itemView.discard_price_textview.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }else{
            if (item.sale_price.isNullOrEmpty() ||  item.sale_price.equals("0")) {
                holder.itemView.discard_price_textview.visibility = View.GONE
                item.sale_price = item.regular_price
            } else {
                holder.itemView.discard_price_textview.visibility = View.VISIBLE
            }

            holder.itemView.sale_price_textview.text = mListOfProducts[position].sale_price
            holder.itemView.discard_price_textview.text = mListOfProducts[position].regular_price
            holder.itemView.discard_price_textview.paintFlags =
                holder.itemView.discard_price_textview.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        }

        // Products without a usable price are treated as out of stock
        val inStock = item.in_stock
        // After the fallback above, sale_price is still empty or "0" only when regular_price is
        // too. Example: regular "" leaves sale "", so in_stock becomes false whatever the server
        // sent.
        if (item.sale_price.isNotEmpty() && !item.sale_price.equals("0")) {
            item.in_stock = inStock
        } else {
            item.in_stock = false
        }

        // If equivalent, do not strike through
        if (mListOfProducts[position].sale_price == mListOfProducts[position].regular_price) {
            holder.itemView.discard_price_textview.visibility = View.GONE
        } else {
            holder.itemView.discard_price_textview.visibility = View.VISIBLE
        }

        if (mListOfProducts[position].in_stock) {
            holder.itemView.out_of_stock_textview.visibility = View.GONE
        } else {
            holder.itemView.out_of_stock_textview.visibility = View.VISIBLE
        }


        if (!mListOfProducts[position].images.isNullOrEmpty()) {
            Glide.with(context).load(mListOfProducts[position].images[0]?.src)
                .into(holder.itemView.product_imageview)
        } else {
            // Clearing the image stops a recycled cell from still showing the previous product's
            // picture.
            Glide.with(context).clear(holder.itemView.product_imageview)
        }

        // The position is captured at bind time and is passed to the listener as the adapter
        // index. Out-of-stock taps are ignored.
        holder.itemView.setOnClickListener {
            if (listener != null
                && mListOfProducts[position].in_stock
            ) {
                listener.onClick(position)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
