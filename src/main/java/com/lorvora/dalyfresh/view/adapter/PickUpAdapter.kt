/*
 * Shows pickup options as a single-choice list in which each row shows the model's title and
 * method_title and a checkmark only while that model's isSelected flag is set. Selection lives in
 * the PickUpModel objects themselves, so whoever shares mListOfPickup sees the choice directly.
 * Tapping a row moves the flag to that model and rebinds every row.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.PickUpModel
import kotlinx.android.synthetic.main.list_item_pickup.view.*
import java.util.ArrayList

class PickUpAdapter(
    val context: Context,
    var mListOfPickup: ArrayList<PickUpModel>
) : RecyclerView.Adapter<PickUpAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return mListOfPickup.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.list_item_pickup, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.pickup_name_textview.text = mListOfPickup.get(position).title
        holder.itemView.pickup_address_textview.text = mListOfPickup.get(position).method_title

        if (mListOfPickup[position].isSelected) {
            holder.itemView.chekmark_imageview.visibility  = View.VISIBLE
        } else {
            holder.itemView.chekmark_imageview.visibility  = View.GONE
        }

        holder.itemView.setOnClickListener {

            // Only the first selected item is cleared, so the list keeps a single selection as
            // long as it starts with at most one.
            val filteredList = mListOfPickup.filter { item ->
                item.isSelected
            }
            if (filteredList.isNotEmpty()) {
                filteredList[0].isSelected = false
            }
            mListOfPickup.get(position).isSelected = true
            // The whole list is refreshed because the row that lost its checkmark can be anywhere;
            // rebinding also renews each row's click listener with its current position.
            notifyDataSetChanged()

        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
