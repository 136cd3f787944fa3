package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.view.activity.FRAGMENT_SUB_CATEGORY

/**
 * filterFor must equal FRAGMENT_SUB_CATEGORY exactly to load remote images; any other string loads
 * each item's drawable instead.
 */
class CategoryFilterAdapter(
        val context: Context,
        var mListOfCategory: ArrayList<CategoModel>,
        val filterFor : String,
        val listener: OnRecycleItemClick?
) : RecyclerView.Adapter<CategoryFilterAdapter.ViewHolder>() {

    override fun getItemCount(): Int = mListOfCategory.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_category_filter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.category_name_textview).text = mListOfCategory[position].name

        // Sub categories show their remote image, other filters a local drawable resource
        if(filterFor == FRAGMENT_SUB_CATEGORY){
            // A sub category without an image starts no Glide load, and a recycled row's image is cleared.
            if (mListOfCategory[position].image != null) {
                Glide.with(context).load(mListOfCategory[position].image!!.src).into(holder.itemView.findViewById<ImageView>(R.id.category_imageview))
            } else {
                Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.category_imageview))
            }
        }else{
            Glide.with(context).load(mListOfCategory[position].drawable).into(holder.itemView.findViewById<ImageView>(R.id.category_imageview))
        }

        holder.itemView.setOnClickListener {
            // Passes the bind-time position; with a null listener a click does nothing.
            listener?.onClick(position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
