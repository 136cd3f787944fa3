/*
 * Shows the signed-in user's orders in a list and lets the user open an order's summary or cancel
 * it. On each resume, getMyOrders reads the stored user JSON and token from prefs and asks
 * OrderViewModel for the orders. The observed reply rebuilds mListOfOrders and a new
 * MyOrderAdapter. Row clicks come back through onClick as a type string plus a position into
 * mListOfOrders. A confirmed cancel goes through the view model, and its observed reply updates
 * that order's status in place.
 */
package com.lorvora.dalyfresh.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CancelOrderRequest
import com.lorvora.dalyfresh.data.model.MyOrderResponseModel
import com.lorvora.dalyfresh.data.model.PlaceOrderResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.activity.ARGS_ORDER_DETAILS
import com.lorvora.dalyfresh.view.activity.FLOW_FORM_FRAGMENT
import com.lorvora.dalyfresh.view.activity.HomeActivity
import com.lorvora.dalyfresh.view.activity.OrderSummaryActivity
import com.lorvora.dalyfresh.view.adapter.MyOrderAdapter
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory

import kotlinx.android.synthetic.main.fragment_my_order.*

import org.jetbrains.anko.alert

/**
 * Status value sent in the cancel request body.
 */
const val CANCEL_ORDER = "cancelled"

class MyOrderFragment : Fragment(), OnCartRecycleItemClick {

    private lateinit var mViewModel: OrderViewModel
    /**
     * Replaced on every order reply; onClick and the cancel handler index into it by adapter
     * position, so it must hold exactly what the adapter shows.
     */
    private lateinit var mListOfOrders: ArrayList<PlaceOrderResponseModel>
    private lateinit var mAdapterOrder: MyOrderAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before onResume, so mViewModel is set before getMyOrders first uses it.
        init()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from the order summary screen shows fresh data.
        getMyOrders()
    }

    private fun init() {

        progressBar.setImageResource(R.drawable.ic_loading)

        (activity as HomeActivity).setFilterVisibility(false)

        val factory = OrderModelFactory(RestClient.makeRestService())
        // Observers below use viewLifecycleOwner, so they are dropped when the view is destroyed
        // and added again when init reruns for a new view.
        mViewModel = ViewModelProviders.of(this, factory)
            .get(OrderViewModel::class.java)

        mViewModel.getMyOrderList().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                handleOrdersDetails(it)
            }
        })
        mViewModel.cancelOrderLiveData().observe(viewLifecycleOwner, Observer {
            it?.let { handleCancelOrdersData(it) }
        })

        start_shopping_textview.setOnClickListener {
            val intent = Intent(activity, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in the task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    private fun getMyOrders() {
        layout_loading.visibility = View.VISIBLE
        val gson = Gson()
        // userData holds an AdminAuthResponseModel as JSON; only its user_id is sent.
        val model =
            gson.fromJson(activity!!.getPref().userData, AdminAuthResponseModel::class.java)
        mViewModel.getMyOrders(activity!!.getPref().adminToken, model.user_id)
    }

    private fun handleOrdersDetails(it: MyOrderResponseModel) {
        layout_loading.visibility = View.GONE
        // A fresh empty list each time, so a failed reply leaves it empty and the no-record layout
        // shows.
        mListOfOrders = arrayListOf()
        if (it.status) {
            // orderList!! expects every successful reply to carry a list; a null list throws here.
            mListOfOrders.addAll(it.orderList!!)
            my_order_recyclerview.layoutManager = LinearLayoutManager(activity!!)
            mAdapterOrder = MyOrderAdapter(activity!!, mListOfOrders, this)
            my_order_recyclerview.adapter = mAdapterOrder

        } else {
            val message = it.message
            showSnakbar(this, message, my_order_layout)
        }
        // A successful reply with zero orders also shows the no-record layout.
        if (mListOfOrders.isEmpty()) no_record_layout.visibility =
            View.VISIBLE else no_record_layout.visibility = View.GONE
    }

    override fun onClick(type: String, pos: Int) {
        when (type) {
            "order_details" -> {
                val intent = Intent(activity, OrderSummaryActivity::class.java)
                // The selected order is passed along with a flag telling the summary screen it was
                // opened from this list.
                intent.putExtra(ARGS_ORDER_DETAILS, mListOfOrders[pos])
                intent.putExtra(FLOW_FORM_FRAGMENT,true)
                startActivity(intent)
            }
            "order_click" -> {
                // context?. means no dialog appears if the fragment is detached.
                context?.alert(getString(R.string.order_cancel_confirmation)) {
                    positiveButton(android.R.string.yes) {
                        layout_loading.visibility = View.VISIBLE
                        val request = CancelOrderRequest(CANCEL_ORDER)
                        // Loading stays visible until the cancel reply reaches
                        // handleCancelOrdersData.
                        mViewModel.cancelOrderById(
                            activity!!.getPref().adminToken,
                            mListOfOrders[pos].id.toString(),
                            request
                        )
                    }
                    negativeButton(android.R.string.no) {
                        it.dismiss()
                    }
                }?.show()
            }
        }
    }


    private fun handleCancelOrdersData(it: PlaceOrderResponseModel) {
        layout_loading.visibility = View.GONE
        if (it.http_status) {
            showSnakbar(this, getString(R.string.order_remove_successfully), my_order_layout)
            // Update the status of the cancelled order in the shown list
            val pos = mListOfOrders.indexOfFirst { order ->
                order.id == it.id
            }
            // The order whose id matches the reply takes the status returned by the server, and
            // the whole list is redrawn.
            mListOfOrders[pos].status = it.status
            mAdapterOrder.notifyDataSetChanged()
        } else {
            val message = it.message
            showSnakbar(this, message, my_order_layout)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check matters because the adapter is only created after a successful
        // order reply.
        if (::mAdapterOrder.isInitialized) mAdapterOrder.setGreenBg()
    }
}
