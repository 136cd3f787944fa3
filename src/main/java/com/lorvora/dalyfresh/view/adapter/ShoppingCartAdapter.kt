/*
 * Shows the cart's products as rows with the name (plus the unit when there is one), the sale
 * price, the quantity and the first image. Taps on a row are passed to an optional listener as an
 * action string plus the row position. The RecyclerView calls onCreateViewHolder to inflate a row
 * and onBindViewHolder to fill it. mListOfProducts is read again on every bind, so changes to it
 * show only after the adapter is notified.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick

import kotlinx.android.synthetic.main.list_item_shopping_cart.view.*

class ShoppingCartAdapter(val context: Context, var mListOfProducts: ArrayList<ProductModel>, val listener : OnCartRecycleItemClick?) : RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return mListOfProducts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_shopping_cart, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A name "Milk" with unit "1 L" shows "Milk 1 L", and a null unit shows the name alone.
        if(mListOfProducts[position].unit != null)
            holder.itemView.product_name_textview.text = mListOfProducts[position].name + " " + mListOfProducts[position].unit
        else
            holder.itemView.product_name_textview.text = mListOfProducts[position].name
        holder.itemView.sale_price_textview.text = mListOfProducts[position].sale_price

        holder.itemView.product_quantity_textview.text = mListOfProducts[position].quantity.toString()

        // Only the first image's src is loaded. With no images, the Glide request is cleared so a
        // recycled row does not keep the previous product's picture.
        if(mListOfProducts[position].images.size > 0)
        {
            Glide
                .with(context)
                .load(mListOfProducts[position].images[0].src)
                .into(holder.itemView.product_imageview)
        } else {
            Glide.with(context).clear(holder.itemView.product_imageview)
        }

        // Each listener sends a fixed action key and the position captured at bind time. A null
        // listener makes these taps do nothing.
        holder.itemView.setOnClickListener {
            listener?.onClick("product_click", position)
        }
        holder.itemView.quantity_add_imageview.setOnClickListener {
            listener?.onClick("add_quantity", position)
        }
        holder.itemView.quantity_minus_imageview.setOnClickListener {
            listener?.onClick("minus_quantity", position)
        }
        holder.itemView.product_remove_imageview.setOnClickListener {
            listener?.onClick("remove", position)
        }
    }

    // Holds no fields; the views are reached through holder.itemView.
    class ViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    }

}
