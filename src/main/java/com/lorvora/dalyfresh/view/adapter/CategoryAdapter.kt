/*
 * Shows CategoModel items as RecyclerView rows, each with its name in a bold font and an optional
 * centre-cropped image loaded by Glide. The mType given at construction picks one row layout for
 * every row, so both layouts need the category_name_textview and category_imageview ids. A row
 * click passes its position to the optional listener, and setData appends items and redraws the
 * list.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.listener.OnRecycleItemClick

const val CATEGORY = 0
const val SUB_CATEGORY = 1

class CategoryAdapter(
        val context: Context,
        var mListOfCategory: ArrayList<CategoModel>,
        val mType:Int,
        val listener: OnRecycleItemClick?
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int = mListOfCategory.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is not used, so every value of mType other than CATEGORY, including
        // SUB_CATEGORY, gets the subcategory layout.
        if(mType == CATEGORY){
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false)
            return ViewHolder(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_subcategory, parent, false)
            return ViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.category_name_textview).text = mListOfCategory[position].name

        // The font is looked up again on each bind.
        val font = ResourcesCompat.getFont(context,R.font.nutmeg_bold)
        holder.itemView.findViewById<TextView>(R.id.category_name_textview).typeface = font

        // Without an image no Glide load is started for this row, and a recycled row's image is cleared.
        if (mListOfCategory[position].image != null) {
            val options = RequestOptions().centerCrop()
            Glide.with(context).load(mListOfCategory[position].image!!.src).apply(options).into(holder.itemView.findViewById<ImageView>(R.id.category_imageview))
        } else {
            Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.category_imageview))
        }

        holder.itemView.setOnClickListener {
            // The position is the one captured when this row was last bound.
            listener?.onClick(position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Adds to the list rather than replacing it; the list is the one passed to the constructor, so
     * the caller's list grows too.
     */
    fun setData(list: ArrayList<CategoModel>) {
        this.mListOfCategory.addAll(list)
        notifyDataSetChanged()
    }
}
