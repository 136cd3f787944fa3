/*
 * Binds a list of orders to rows, showing the id, the formatted creation date, the total and a
 * localized status label chosen from the raw status string. Completed, shipped and ready-to-ship
 * orders read differently when any shipping line uses local pickup. Taps on the details and cancel
 * controls are passed to the listener with a tag and the row position. Cancelled orders get a red
 * status background and hide the cancel control, while every other status gets green and shows it.
 * The last bound holder is remembered, so setGreenBg can later recolour that row's status
 * background.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.PlaceOrderResponseModel
import com.lorvora.dalyfresh.data.model.ShippingLineModel
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick
import com.lorvora.dalyfresh.util.getOrderDate
import com.lorvora.dalyfresh.view.fragment.CANCEL_ORDER
import kotlinx.android.synthetic.main.list_item_my_order.view.*
import org.jetbrains.anko.backgroundDrawable

/**
 * Raw order status values, compared by exact, case-sensitive match.
 */
const val ONHOLD = "on-hold"
const val PENDING = "pending"
const val PROCESSING = "processing"
const val SHIPPED = "shipped"
const val READY_TO_SHIP = "ready-to-ship"
const val COMPLETED = "completed"
const val LOCAL_PICKUP = "local_pickup"
const val REFUND = "refunded"
const val FAILED = "failed"

/**
 * getItemCount reads mListOfOrders directly, so after the list is changed or replaced, the adapter
 * must be notified before the rows update.
 */
class MyOrderAdapter(
    val context: Context,
    var mListOfOrders: ArrayList<PlaceOrderResponseModel>,
    var listener: OnCartRecycleItemClick
) : RecyclerView.Adapter<MyOrderAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return mListOfOrders.size
    }
    /**
     * Reassigned on every bind, so it points to whichever holder was bound most recently, not to a
     * particular order.
     */
    private lateinit var mHolder: ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_my_order, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mHolder = holder
        holder.itemView.order_number_textview.text = mListOfOrders[position].id.toString()
        //setting date
        holder.itemView.order_date_textview.text = getOrderDate(mListOfOrders[position].date_created)
        holder.itemView.total_textview.text = mListOfOrders[position].total
        val status = mListOfOrders[position].status
        // ONHOLD and PENDING both map to order_received, and any unlisted status shows an empty
        // label. For example, "shipped" with a shipping line whose method_id is "local_pickup"
        // shows ready_for_pick_up, and without one it shows shipped.
        val orderStatus : String = when(status){
            ONHOLD -> context.getString(R.string.order_received)
            FAILED -> context.getString(R.string.failed)
            REFUND -> context.getString(R.string.refund)
            PENDING -> context.getString(R.string.order_received)
            PROCESSING -> context.getString(R.string.processing)
            COMPLETED -> if (isOrderLocalPickUped(position)) {
                context.getString(R.string.picked_up)
            } else context.getString(R.string.completed)
            SHIPPED -> if (isOrderLocalPickUped(position)){
                context.getString(R.string.ready_for_pick_up)
            }else context.getString(R.string.shipped)
            READY_TO_SHIP -> if (isOrderLocalPickUped(position)){
                context.getString(R.string.ready_for_pick_up)
            }else context.getString(R.string.ready_to_shape)
            CANCEL_ORDER -> context.getString(R.string.cancel_order)
            else -> ""
        }
        holder.itemView.order_status_textview.text = orderStatus

        // Both branches set the background and the cancel visibility, so a recycled row never
        // keeps the previous order's red or green state or its hidden cancel control.
        if (mListOfOrders[position].status == CANCEL_ORDER) {
            holder.itemView.order_status_textview.backgroundDrawable =
                    ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_red_button
                    )
            holder.itemView.cancel_order_view.visibility = View.GONE
        } else {
            holder.itemView.order_status_textview.backgroundDrawable =
                    ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_green_button
                    )
            holder.itemView.cancel_order_view.visibility = View.VISIBLE

        }
        // Each tap passes the position captured at bind time, and the tags "order_details" and
        // "order_click" tell the listener which control was pressed.
        holder.itemView.view_order_details_view.setOnClickListener {
            if (listener != null)
                listener.onClick("order_details", position)
        }
        holder.itemView.cancel_order_view.setOnClickListener {
            if (listener != null)
                listener.onClick("order_click", position)
        }
    }

    /**
     * Returns true only when shipping_lines is non-null and non-empty and at least one entry's
     * method_id exactly equals LOCAL_PICKUP. A null or empty list gives false.
     */
    private fun isOrderLocalPickUped(position: Int) : Boolean{
        val shippingLines = mListOfOrders[position].shipping_lines
        if (!shippingLines.isNullOrEmpty()){
            val localPickUpDetail = shippingLines.filter { model : ShippingLineModel -> model.method_id==LOCAL_PICKUP }
            if (localPickUpDetail.isNotEmpty()){
                return true
            }
        }
        return false
    }

    /**
     * The next bind of this row sets a fresh bg_green_button or bg_red_button drawable, so this
     * colour lasts only until the row is rebound.
     */
    fun setGreenBg(){
        // Does nothing before the first bind. The status background must be a GradientDrawable for
        // the cast; mutate() keeps the colour to this row, not every drawable of that resource.
        if (::mHolder.isInitialized) {
            val drawable = mHolder.itemView.order_status_textview.background.mutate() as GradientDrawable
            drawable.setColor(Color.parseColor("#60972E"))
        }
    }
}
