/*
 * Shows category rows with their name in a bold font and reports taps on the name to an optional
 * listener by position. As an OnChildRecycleItemClick, it turns a (parent, child) position pair
 * into the matching product and passes that product to listenerProduct.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.listener.OnChildRecycleItemClick
import com.lorvora.dalyfresh.listener.OnProductClick
import com.lorvora.dalyfresh.listener.OnRecycleItemClick

import kotlinx.android.synthetic.main.list_item_subcategory_with_recycler.view.*

class SubCategoryAdapter(val context: Context, var mListOfCategory: ArrayList<CategoModel>, val mType: Int, val listener : OnRecycleItemClick?, val listenerProduct : OnProductClick) : RecyclerView.Adapter<SubCategoryAdapter.ViewHolder>(), OnChildRecycleItemClick {
    override fun getItemCount(): Int {
        return mListOfCategory.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_subcategory_with_recycler, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.subcategory_name_textview.text = mListOfCategory[position].name

        // The font is looked up again on every bind rather than cached.
        val typeFace = ResourcesCompat.getFont(context, R.font.nutmeg_bold)
        holder.itemView.subcategory_name_textview.setTypeface(typeFace)

        // With a null listener, taps on the name do nothing.
        holder.itemView.subcategory_name_textview.setOnClickListener {
            listener?.onClick(position)
        }
    }

    class ViewHolder(view : View) : RecyclerView.ViewHolder(view) {

    }

    // Position (2, 0) passes the first product of the third category. The productList at parentPos
    // must be non-null, and childPos must be within its bounds.
    override fun onClick(parentPos: Int, childPos: Int) {
        listenerProduct.onClick(parentPos, mListOfCategory[parentPos].productList!![childPos])
    }
}
