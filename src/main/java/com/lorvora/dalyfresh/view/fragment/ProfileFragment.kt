package com.lorvora.dalyfresh.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CustomerDetailsModel
import com.lorvora.dalyfresh.data.model.LoginBillingModel
import com.lorvora.dalyfresh.data.model.ShippingModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.SignUpWithoutPasswordRequestModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.hideKeyboard
import com.lorvora.dalyfresh.util.isValidEmail
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.activity.HomeActivity
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory

import kotlinx.android.synthetic.main.fragment_profile.*

/**
 * **ProfileFragment**
 * Fragment to show the profile of user ,
 * User can update the profile details
 * This fragment is launch in HomeActivity
 *
 */
class ProfileFragment : Fragment(),View.OnClickListener {

    private lateinit var mViewModel: OrderViewModel
    private var mShippigModel: ShippingModel? = null // To store shipping details
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }


    /**
     * Initialize fragment with layout ,
     * set listener on views and observers.
     * Get customer details when init called
     */
    private fun init() {
        (activity as HomeActivity).setFilterVisibility(false)
        progressBar.setImageResource(R.drawable.ic_loading)
        // Initializing view model for data handling
        mViewModel = ViewModelProviders.of(this, OrderModelFactory(RestClient.makeRestService()))
            .get(OrderViewModel::class.java)
        // The mobile number cannot be edited here because it is sent unchanged as the account's
        // number in the update request.
        mobile_edittext.isEnabled = false
        // observer for customer details
        mViewModel.getCustomerDetailsLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                handleCustomerDetails(it)
            }
        })
        // observer for customer details update
        mViewModel.getCustomerUpdateLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                handleCustomerUpdate(it)
            }
        })
        // Getting customer details
        getCustomerDetails()
        update_textview.setOnClickListener(this)
    }

    /**
     * function to get the customer details from view model
     */
    private fun getCustomerDetails() {
        // Hidden again in handleCustomerDetails on both success and failure.
        layout_loading.visibility = View.VISIBLE
        val userDetails = Gson().fromJson(activity!!.getPref().userData,
            AdminAuthResponseModel::class.java)
        // toInt() throws NumberFormatException if the stored user_id is not a number.
        mViewModel.getCustomerDetailsById(userDetails.user_id.toInt(),
        activity!!.getPref().adminToken)
    }

    /**
     * Method handling the customer details from api and
     * filling them into the form
     * @param it : Holds the response model of customer details
     */
    private fun handleCustomerDetails(it: CustomerDetailsModel) {
        layout_loading.visibility = View.GONE
        if (it.status) {
            // A successful response must carry shipping and billing; the !! calls throw if either
            // is null.
            mShippigModel = it.shipping!!
            first_name_edittext.setText(it.billing!!.first_name)
            last_name_edittext.setText(it.billing?.last_name)
            mobile_edittext.setText(it.billing?.phone)
            // An email equal to the phone number followed by the temp_email_id suffix is a
            // generated placeholder, so the field stays empty and validation makes the user enter
            // a real address before saving.
            if (it.email != (it.billing?.phone+getString(R.string.temp_email_id)))
            {
                email_edittext.setText(it.email)
            }
        } else {
            showSnakbar(this@ProfileFragment,it.message,profile_root_layout)
        }
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.update_textview->{
                // Checks run in order first name, last name, email, and only the first failing
                // field gets an error; the loader is shown only after they all pass.
                if (hasValidData()) {
                    // show loader
                    layout_loading.visibility = View.VISIBLE
                    val mobileNumber = mobile_edittext.text.toString()
                    val email = email_edittext.text.toString()
                    // Creating the bill model
                    val billingModel = LoginBillingModel(
                        first_name_edittext.text.toString(),
                        last_name_edittext.text.toString(), email_edittext.text.toString(),
                        mobile_edittext.text.toString(),
                        "", "", "", "", "", ""
                    )
                    val signUpModel = SignUpWithoutPasswordRequestModel(mobileNumber, email,
                        billingModel, first_name_edittext.text.toString(),
                    last_name_edittext.text.toString())
                    // updating customer details
                    val userDetails = Gson().fromJson(activity!!.getPref().userData,
                        AdminAuthResponseModel::class.java)
                    mViewModel.updateCustomerDetailsWithOutPassword(
                        userDetails.user_id.toInt(),
                        activity!!.getPref().adminToken, signUpModel)
                }
            }
        }
    }

    /**
     * Method observing the updated customer details from api on success
     * api call and update the name of user on app screen
     * @param it : Holds the response model of update customer details
     */
    private fun handleCustomerUpdate(it: SignUpResponseModel) {
        // Hidden before checking status so a failed update also clears the loader.
        layout_loading.visibility = View.GONE
        if (it.status) {
            val email = it.email
            // The name field holds first and last name joined by one space, e.g. "first" and
            // "last" give "first last".
            val fullName = it.billing!!.first_name+" "+it.billing.last_name
            // The id is saved as user_id, which getCustomerDetails and onClick parse with toInt(),
            // so it must stay numeric.
            val id : String = it.id.toString()
            // This replaces the stored userData as a whole: only email, full name and id carry
            // values, and every field passed as an empty string overwrites what was stored before.
            val authModel = AdminAuthResponseModel(true,"",email,"",
                fullName,id,"")
            // updating the name by saving the name of user in preference
            activity!!.getPref().userData = Gson().toJson(authModel)
            // setting header name with helping the preference utility
            (activity as HomeActivity).setNavigationTitle()
            showSnakbar(this@ProfileFragment,getString(R.string.profile_update_done),profile_root_layout)
            hideKeyboard(activity!!,profile_root_layout)
        } else {
            showSnakbar(this@ProfileFragment,it.message,profile_root_layout)
        }
    }

    /**
     * Validation check for form
     * @return : True if data is valid or Else False
     */
    private fun hasValidData(): Boolean {
        // Only an empty field fails; a name made only of spaces passes.
        if (first_name_edittext.text.toString().isEmpty()) {
            first_name_edittext.error = getString(R.string.blank_name_error)
            return false
        } else if (last_name_edittext.text.toString().isEmpty()) {
            last_name_edittext.error = getString(R.string.blank_name_error)
            return false
        } else if (!email_edittext.text.toString().isValidEmail()) {
            email_edittext.error = getString(R.string.valid_email_error)
            return false
        }
        return true
    }
}
