/*
 * Lists the signed-in user's subscriptions and lets the user cancel one or open its summary. The
 * view model is built in init and its two LiveData streams are observed there; onResume then asks
 * for the list, using the user id parsed from a JSON string stored in preferences. Each list
 * result rebuilds the list and adapter. A cancel goes through a confirmation dialog that records
 * the row index in position. A successful cancel result marks that row inactive in place, so the
 * result is tied to the last confirmed tap.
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

import kotlinx.android.synthetic.main.fragment_my_subscription.view.*

import org.jetbrains.anko.alert

class SubscriptionDetailFragmentCopy : Fragment(), OnCartRecycleItemClick {

    private lateinit var mViewModel: SubscriptionViewModel
    private lateinit var mListOfSubscriptions: ArrayList<PlaceSubscriptionResponseModel>
    private lateinit var mAdapterOrder: MySubscriptionAdapter
    /**
     * Index of the row whose cancel is pending. It is written only when the dialog is confirmed
     * and read when the cancel result arrives.
     */
    private var position = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_subscription, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs before onResume, so mViewModel and both observers exist by the time
        // getMyOrders first uses them.
        init()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, including a return from OrderSummaryActivity, so
        // cancelled or changed rows come back fresh from the server.
        getMyOrders()
    }

    private fun init() {

        requireView().progressBar.setImageResource(R.drawable.ic_loading)
        // The factory hands the REST service to SubscriptionViewModel, and the observers are bound
        // to this fragment's lifecycle.
        mViewModel =
            ViewModelProviders.of(this, SubscriptionModelFactory(RestClient.makeRestService()))
                .get(SubscriptionViewModel::class.java)


        // Null emissions are ignored here, so only real responses reach handleOrdersDetails.
        mViewModel.getSubscriptionDetailById().observe(this, Observer {
            it?.let {
                handleOrdersDetails(it)
            }
        })

        mViewModel.getCancelSubscriptionLiveData().observe(this, Observer {
            if (it != null) {
                handleCancelOrdersData(it)
            } else {
                // A failed cancel arrives as null: the loader goes and the row stays as it was.
                requireView().layout_loading.visibility = View.GONE
                showSnakbar(getString(R.string.subscription_cancel_failed), requireView().my_subscription_layout)
            }
        })


        requireView().start_shopping_textview.setOnClickListener {
            val intent = Intent(activity, HomeActivity::class.java)
            // CLEAR_TASK with NEW_TASK leaves HomeActivity as the only activity in a fresh task,
            // so Back does not return to this screen.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }


    private fun getMyOrders() {
        requireView().layout_loading.visibility = View.VISIBLE
        val gson = Gson()
        // The stored user is parsed from JSON each time, and user_id is converted with toInt, so a
        // stored "42" becomes 42.
        val mUserModel = gson.fromJson<AdminAuthResponseModel>(
            activity!!.getPref().userData,
            AdminAuthResponseModel::class.java
        )
        mViewModel.getSubscriptionDetails(mUserModel.user_id.toInt())
    }


    private fun handleOrdersDetails(it: MySubscriptionResponseModel) {
        requireView().layout_loading.visibility = View.GONE
        // The list is replaced rather than appended to, so reloads on resume do not duplicate
        // rows.
        mListOfSubscriptions = ArrayList()

        if (it.status) {
            mListOfSubscriptions.addAll(it.orderList!!)
            // A new layout manager and adapter are attached on each successful load, and
            // mAdapterOrder always points at the latest adapter.
            requireView().my_subscription_recyclerview.layoutManager =
                LinearLayoutManager(activity!!)
            mAdapterOrder = MySubscriptionAdapter(activity!!, mListOfSubscriptions, this)
            requireView().my_subscription_recyclerview.adapter = mAdapterOrder
        } else {
            val msg = it.message
            showSnakbar(
                msg,
                requireView().my_subscription_layout
            )
        }

        // After a false status the fresh list is still empty, so the no-record layout shows
        // together with the server's message.
        if (mListOfSubscriptions.isEmpty()) {
            requireView().no_record_layout.visibility = View.VISIBLE
        } else {
            requireView().no_record_layout.visibility = View.GONE
        }

    }

    /**
     * The adapter reports taps as a type string plus a row index, and these are matched to the two
     * cases below.
     */
    override fun onClick(type: String, pos: Int) {
        when (type) {
            "order_click" -> {
                context?.alert(getString(R.string.subscription_cancel_confirmation)) {
                    positiveButton(android.R.string.yes) {
                        requireView().layout_loading.visibility = View.VISIBLE
                        // Dismissing the dialog leaves position at its earlier value, and only a
                        // confirmed tap overwrites it.
                        position = pos
                        mViewModel.cancelSubscriptionById(mListOfSubscriptions[pos].id.toInt())
                    }
                    negativeButton(android.R.string.no) { dialog ->
                        dialog.dismiss()
                    }
                }?.show()
            }
            "order_details" -> {
                val intent = Intent(activity, OrderSummaryActivity::class.java)
                intent.putExtra(ARGS_ORDER_DETAILS, mListOfSubscriptions[pos])
                intent.putExtra(FLOW_FORM_FRAGMENT, true)
                startActivity(intent)
            }
        }
    }

    private fun handleCancelOrdersData(it: PlaceSubscriptionResponseModel) {
        requireView().layout_loading.visibility = View.GONE
        val message = getString(R.string.subscription_remove_successfully)
        showSnakbar(
            message,
            requireView().my_subscription_layout
        )
        // The row is kept but marked inactive with "0". For example, confirming on row 2 sets
        // position to 2, so row 2 is redrawn as inactive after notifyDataSetChanged.
        mListOfSubscriptions[position].is_active = "0"
        mAdapterOrder.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter exists only after a successful list load, so this check avoids touching an
        // uninitialised lateinit when no such load ever happened.
        if (this::mAdapterOrder.isInitialized) {
            mAdapterOrder.setGreenBg()
        }
    }
}
