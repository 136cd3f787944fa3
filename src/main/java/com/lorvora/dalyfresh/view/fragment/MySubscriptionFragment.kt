/*
 * Lists the signed-in user's subscriptions and lets the user cancel one or open its summary. Each
 * onResume reads the stored user JSON and asks SubscriptionViewModel for that user's
 * subscriptions. The observer set up in init then rebuilds the list and adapter from the answer. A
 * click of type "order_click" confirms, records the row index and requests cancellation, and the
 * cancel observer marks that entry inactive and redraws. onViewCreated runs init before onResume,
 * so mViewModel exists before the first fetch.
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
import com.lorvora.dalyfresh.data.model.MySubscriptionResponseModel
import com.lorvora.dalyfresh.data.model.PlaceSubscriptionResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnCartRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.activity.ARGS_ORDER_DETAILS
import com.lorvora.dalyfresh.view.activity.FLOW_FORM_FRAGMENT
import com.lorvora.dalyfresh.view.activity.HomeActivity
import com.lorvora.dalyfresh.view.activity.OrderSummaryActivity
import com.lorvora.dalyfresh.view.adapter.MySubscriptionAdapter
import com.lorvora.dalyfresh.viewmodel.SubscriptionViewModel
import com.lorvora.dalyfresh.viewmodelfactory.SubscriptionModelFactory

import kotlinx.android.synthetic.main.fragment_my_subscription.*

import org.jetbrains.anko.alert

class MySubscriptionFragment : Fragment(), OnCartRecycleItemClick  {

    private lateinit var mAdapterOrder : MySubscriptionAdapter
    private lateinit var mViewModel: SubscriptionViewModel
    /**
     * Replaced by a new list on each details response and read by both click types and the cancel
     * result, so it must be filled before any row is clicked.
     */
    private lateinit var mListOfSubscriptions : ArrayList<PlaceSubscriptionResponseModel>
    /**
     * Index of the row whose cancel was last confirmed; only one index is held, so a cancel result
     * always applies to the most recent value.
     */
    private var position: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        getMyOrders()
    }


    private fun init() {

        progressBar.setImageResource(R.drawable.ic_loading);
        (activity as HomeActivity).setFilterVisibility(false)

        // The factory hands a REST service to the ViewModel, and ViewModelProviders keeps one
        // instance scoped to this fragment.
        mViewModel = ViewModelProviders.of(this,
            SubscriptionModelFactory(
                RestClient.makeRestService()
            )
        )[SubscriptionViewModel::class.java]

        // Only non-null detail responses reach the handler; the observer is bound to the
        // fragment's lifecycle.
        mViewModel.getSubscriptionDetailById().observe(this, Observer {
            if (it != null) {
                handleOrdersDetails(it)
            }
        })

        mViewModel.getCancelSubscriptionLiveData().observe(this, Observer {
            if (it != null) {
                handleCancelOrdersData(it)
            } else {
                // A failed cancel arrives as null: the loader goes and the row stays as it was.
                layout_loading.visibility = View.GONE
                showSnakbar(this, getString(R.string.subscription_cancel_failed), my_subscription_layout)
            }
        })

        start_shopping_textview.setOnClickListener{
            val intent = Intent(activity, HomeActivity::class.java)
            // CLEAR_TASK with NEW_TASK makes HomeActivity the only activity in a fresh task, so
            // Back does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    private fun getMyOrders() {
        layout_loading.visibility = View.VISIBLE
        val gson = Gson()
        // The saved userData JSON is parsed only to get user_id, which toInt turns into the
        // request id; a non-numeric id throws NumberFormatException.
        val userData = getPref(activity!!).userData
        val loginResponse: AdminAuthResponseModel = gson.fromJson(userData, AdminAuthResponseModel::class.java)
        mViewModel.getSubscriptionDetails(loginResponse.user_id.toInt())
    }

    /**
     * A true status copies orderList into a new list and binds a new adapter; a false status shows
     * the server message and leaves the list empty. Either way the empty check decides the
     * placeholder, e.g. status true with zero orders still shows no_record_layout.
     */
    private fun handleOrdersDetails(it : MySubscriptionResponseModel) {
        layout_loading.visibility = View.GONE

        mListOfSubscriptions = ArrayList()
        if (it.status) {
            mListOfSubscriptions.addAll(it.orderList!!)
            // Layout manager and adapter are recreated on every response, which means on every
            // resume.
            my_subscription_recyclerview.layoutManager = LinearLayoutManager(activity!!)
            mAdapterOrder = MySubscriptionAdapter(activity!!, mListOfSubscriptions, this)
            my_subscription_recyclerview.adapter = mAdapterOrder
        } else {
            showSnakbar(this, it.message, my_subscription_layout)
        }
        if (mListOfSubscriptions.isEmpty()) {
            no_record_layout.visibility = View.VISIBLE
        } else {
            no_record_layout.visibility = View.GONE
        }
    }

    /**
     * The type string chooses the action: "order_click" cancels after confirmation,
     * "order_details" opens the summary, and any other value does nothing.
     */
    override fun onClick(type: String, pos: Int) {
        when (type) {
            "order_click" -> {
                context?.alert(getString(R.string.subscription_cancel_confirmation)){
                    positiveButton(android.R.string.yes) {
                        layout_loading.visibility = View.VISIBLE
                        // remembered so the cancel result can mark this entry inactive
                        this@MySubscriptionFragment.position = pos
                        // The loader is shown before the request and hidden by whichever cancel
                        // observer branch runs.
                        mViewModel.cancelSubscriptionById(mListOfSubscriptions[pos].id.toInt())

                    }

                    negativeButton(android.R.string.no) {
                        it.dismiss()
                    }
                }?.show()
            }
            "order_details" -> {
                val intent = Intent(activity, OrderSummaryActivity::class.java)
                intent.putExtra(ARGS_ORDER_DETAILS, mListOfSubscriptions[pos])
                // The selected subscription travels as an extra together with FLOW_FORM_FRAGMENT
                // set to true.
                intent.putExtra(FLOW_FORM_FRAGMENT,true)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter exists only after a successful details response, so setGreenBg is called
        // only in that case.
        if (this::mAdapterOrder.isInitialized) {
            mAdapterOrder.setGreenBg()
        }
    }

    private fun handleCancelOrdersData(it: PlaceSubscriptionResponseModel) {
        layout_loading.visibility = View.GONE
        val msg = getString(R.string.subscription_remove_successfully)
        showSnakbar(this, msg, my_subscription_layout)
        // The entry is flagged "0" in place instead of removed, so the row stays and is redrawn by
        // the full refresh.
        mListOfSubscriptions[position].is_active = "0"
        mAdapterOrder.notifyDataSetChanged()
    }
}
