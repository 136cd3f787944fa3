/*
 * Binds each subscription record in mListOfSubscriptions to a row showing the product image, name,
 * subtotal, frequency, dates, delivery window and payment method. The is_active code chooses
 * between a cancel control and a status label, and tapping the cancel control reports
 * "order_click" with the row position to the listener. Every bind stores its holder in mHolder, so
 * setGreenBg recolours the status label of whichever row was bound most recently.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionResponseModel
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick
import com.lorvora.dalyfresh.util.getOnlyDate
import com.lorvora.dalyfresh.util.getOrderDate

import java.util.ArrayList

class MySubscriptionAdapter(val context: Context, var mListOfSubscriptions: ArrayList<PlaceSubscriptionResponseModel>, var listener: OnCartRecycleItemClick) : RecyclerView.Adapter<MySubscriptionAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return mListOfSubscriptions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.list_item_my_subscription, parent, false)
        return ViewHolder(v)
    }
    /**
     * Reassigned on every bind, so it holds only the last bound row; it stays uninitialized until
     * the first bind.
     */
    lateinit var mHolder : ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mHolder = holder
        // set data
        Glide.with(context).load(mListOfSubscriptions[position].product_image_url).into(holder.itemView.findViewById<ImageView>(R.id.subscribed_product_imageview))
        holder.itemView.findViewById<TextView>(R.id.subscribed_product_name).setText(mListOfSubscriptions[position].product_name)
        holder.itemView.findViewById<TextView>(R.id.subscription_total_textview).text = mListOfSubscriptions[position].subtotal
        holder.itemView.findViewById<TextView>(R.id.frequency_textview).text = mListOfSubscriptions[position].frequency
        // The raw value is shown first, and when it is not "NA" it is replaced by its
        // getOrderDate() form, so "NA" appears unchanged.
        holder.itemView.findViewById<TextView>(R.id.last_order_date_textView).text = mListOfSubscriptions[position].last_order_dt
        if( mListOfSubscriptions[position].last_order_dt!="NA"){
            holder.itemView.findViewById<TextView>(R.id.last_order_date_textView).text = mListOfSubscriptions[position].last_order_dt.getOrderDate()
        }
        holder.itemView.findViewById<TextView>(R.id.start_order_date_textView).text = mListOfSubscriptions[position].start_dt.getOnlyDate()
        // Codes "1" and "2" name their window; any other code shows none.
        when(mListOfSubscriptions[position].delivery_time){
            "1"->{
                holder.itemView.findViewById<TextView>(R.id.delivery_textView).text="Morning 7am to 9am"
            }
            "2"->{
                holder.itemView.findViewById<TextView>(R.id.delivery_textView).text="Evening 6pm to 8pm"
            }
            else->{
                holder.itemView.findViewById<TextView>(R.id.delivery_textView).text=""
            }
        }
        holder.itemView.findViewById<TextView>(R.id.payment_method_textView).text = mListOfSubscriptions[position].payment_method
        // Only "1" and "0" set visibility here; any other code leaves both views as the recycled
        // row last had them.
        when(mListOfSubscriptions[position].is_active){
            "1"->{
                // An active subscription offers cancelling instead of showing a status label.
                holder.itemView.findViewById<LinearLayout>(R.id.cancel_subscription_view).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.subscription_status_textview).visibility=View.GONE
            }
            "0"->{
                holder.itemView.findViewById<LinearLayout>(R.id.cancel_subscription_view).visibility=View.GONE
                holder.itemView.findViewById<TextView>(R.id.subscription_status_textview).visibility=View.VISIBLE
                // The status label's background must be a GradientDrawable, or this cast throws;
                // mutate() keeps the colour to this row.
                val drawable = mHolder.itemView.findViewById<TextView>(R.id.subscription_status_textview).background.mutate() as GradientDrawable
                drawable.setColor(Color.parseColor("#F30505"))
            }
        }

        // The lambda captures the position at bind time, not the holder's current adapter
        // position.
        holder.itemView.findViewById<LinearLayout>(R.id.cancel_subscription_view).setOnClickListener {
            listener.onClick("order_click",position)
        }
    }

    /**
     * True only when shipping_method_id is non-null and has at least one character; null or empty
     * gives false.
     */
    private fun isOrderLocalPickUped(position: Int): Boolean {
        return if (mListOfSubscriptions[position].shipping_method_id != null) mListOfSubscriptions[position].shipping_method_id?.length!! > 0
        else false
    }
    /**
     * Sets the status label colour on the row held in mHolder and does nothing before the first
     * bind. Because that row's drawable was mutated, only that row changes.
     */
    fun setGreenBg(){
        if(::mHolder.isInitialized){
            val drawable = mHolder.itemView.findViewById<TextView>(R.id.subscription_status_textview).background.mutate() as GradientDrawable
            drawable.setColor(Color.parseColor("#60972E"))
        }
    }


    /**
     * Holds no fields; onBindViewHolder looks up each view by id on every bind.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    }


}
