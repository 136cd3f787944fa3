/*
 * Shows a product's variations as a row of selectable unit labels and keeps at most one of them
 * selected. The only selection state is the isSelected flag on each model in the shared list, so
 * tapping an entry changes the caller's list directly. Binding styles each label by two things:
 * whether it is in stock and whether it is selected. A tap on an in-stock label moves the
 * selection to it, redraws every row and reports the position to the listener. A tap on an
 * out-of-stock label only shows a toast.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductVariationModel
import com.lorvora.dalyfresh.listener.OnRecycleItemClick

import kotlinx.android.synthetic.main.list_item_variation.view.*

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

class ProductVariationAdapter(
    val context: Context,
    var mListOfVariations: ArrayList<ProductVariationModel>,
    val listener: OnRecycleItemClick
) :
    RecyclerView.Adapter<ProductVariationAdapter.ViewHolder>() {
    override fun getItemCount() = mListOfVariations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.list_item_variation, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every branch sets the background, the text colour and the strike-through flag because
     * recycled views keep the previous row's styling. The selected styling applies only to
     * in-stock entries.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.variation_textview.text = mListOfVariations[position].unit
        if (mListOfVariations[position].in_stock) {
            if (mListOfVariations[position].isSelected) {
                holder.itemView.variation_textview.textColor =
                    ContextCompat.getColor(context, R.color.colorPrimaryDark)
                holder.itemView.variation_textview.backgroundDrawable =
                    ContextCompat.getDrawable(context, R.drawable.bg_unit_selection)
            } else {
                holder.itemView.variation_textview.backgroundDrawable =
                    ContextCompat.getDrawable(context, R.drawable.bg_category)
                holder.itemView.variation_textview.textColor =
                    ContextCompat.getColor(context, R.color.app_text)
            }
            // Clears only the strike-through bit by ANDing with its inverse and leaves the other
            // paint flags alone. For example, a view reused from an out-of-stock row loses its
            // line when it shows an in-stock variation.
            holder.itemView.variation_textview.paintFlags =
                holder.itemView.variation_textview.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        } else {
            holder.itemView.variation_textview.backgroundDrawable =
                ContextCompat.getDrawable(context, R.drawable.bg_category)
            holder.itemView.variation_textview.textColor =
                ContextCompat.getColor(context, R.color.app_text)
            holder.itemView.variation_textview.paintFlags =
                holder.itemView.variation_textview.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The click handler captures the position from this bind and reads the list again when the
        // tap happens.
        holder.itemView.setOnClickListener {
            if (mListOfVariations[position].in_stock) {
                // Unselects the first entry already selected before marking this one. Tapping the
                // label that is already selected clears it and sets it again, so it ends up
                // selected.
                if (mListOfVariations.filter { it.isSelected }.isNotEmpty()) {
                    mListOfVariations.filter { it.isSelected }[0].isSelected = false
                }
                mListOfVariations[position].isSelected = true
                // Rebinds every row so that both the old and the new selected label restyle.
                notifyDataSetChanged()
                if (listener != null)
                    listener.onClick(position)
            } else {
                Toast.makeText(context, context.getString(R.string.out_of_stock), Toast.LENGTH_SHORT).show()
            }

        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
