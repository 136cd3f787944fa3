/*
 * Shows an order's products as rows of name, quantity and subtotal, reading each value from
 * mListOfProducts at bind time, with no click handling.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductItemModel

import java.util.ArrayList

class OrderSummaryAdapter(val context: Context, var mListOfProducts: ArrayList<ProductItemModel>) : RecyclerView.Adapter<OrderSummaryAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return mListOfProducts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.list_item_order_summary, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // set data
        holder.itemView.findViewById<TextView>(R.id.product_name_textview).text = mListOfProducts[position].name
        // Quantity gets an "X " prefix, so a quantity of 3 displays as "X 3".
        holder.itemView.findViewById<TextView>(R.id.product_quantity_textview).text = "X " + mListOfProducts[position].quantity.toString()
        // The subtotal is displayed exactly as the model holds it, without formatting.
        holder.itemView.findViewById<TextView>(R.id.product_total_price_textview).text = mListOfProducts[position].subtotal

    }

    /**
     * Carries no cached views; every bind looks up the three text views by id.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    }


}
