/*
 * Lets the signed-in customer choose home delivery to a validated address or pickup from a listed
 * point, then hands the address, billing data and shipping type to MakePaymentActivity. Start-up
 * sends the delivery-charges and restricted zip-code requests; the zip-code handler requests
 * customer details and builds the postcode list in the same call, so the list exists when the
 * saved address fills the form. For delivery the address is saved to the server and payment opens
 * from the update callback; pickup opens payment directly with the selected point. Spinner
 * listeners keep mCity, mState and mPostalCode in step with the selections.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CustomerDetailsModel
import com.lorvora.dalyfresh.data.model.DeliveryChargesResponseModel
import com.lorvora.dalyfresh.data.model.LoginBillingModel
import com.lorvora.dalyfresh.data.model.PickUpModel
import com.lorvora.dalyfresh.data.model.ShippingModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.UpdateAddressRequestModel
import com.lorvora.dalyfresh.data.model.ZipCodeResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.LOCAL_PICKUP
import com.lorvora.dalyfresh.view.adapter.PickUpAdapter
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory

import kotlinx.android.synthetic.main.activity_address.*


/**
 * Values as the server sends them: the customer meta_data key that holds the recipe-order ids,
 * and the zip-code type of a postcode.
 */
const val MY_RECIPE_ID = "my_recipe_ids"
const val POSTCODE = "postcode"

class AddressActivity :AppCompatActivity(),View.OnClickListener {

    private lateinit var mShippigModel:ShippingModel
    private lateinit var mBillingModel:LoginBillingModel
    /**
     * Both arrays start as a single empty entry and init replaces them with the resource arrays;
     * the spinner listeners index into them by position, so each adapter must be built from the
     * same array its listener reads.
     */
    var mListOfState=arrayOf("")
    var mListOfCity= arrayOf("")
    private lateinit var mAdapterZip: ArrayAdapter<String>
    /**
     * The selected state, postcode and city stay empty until their spinner reports a selection;
     * hasValidAddress compares state and postcode with the placeholder texts.
     */
    private var mState = ""
    private var mPostalCode = ""
    private var mCity = ""
    private lateinit var mViewModel: OrderViewModel
    /**
     * True while the delivery radio is checked; onClick uses it to decide whether checkout saves
     * the address first or opens payment with the pickup point.
     */
    private var isAddressSelect = true
    private lateinit var mListPickUps: ArrayList<PickUpModel>
    private lateinit var mAdapterPickUp:PickUpAdapter
    private var isAddressFilled=false
    private lateinit var mAdapterState: ArrayAdapter<String>
    /**
     * Assigned only in handleZipData, so the postcode listener and handleCustomerDetails depend on
     * the zip-code response having arrived.
     */
    private lateinit var mListOfZip: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        init()

    }

    override fun onResume() {
        super.onResume()
        // Every activity here writes "resume" in onResume and "pause" in onPause, so the stored
        // mode follows which screen is in the foreground.
        getPref(this).applicationMode="resume"

    }

    private fun init() {
        mListOfState=resources.getStringArray(R.array.state_names)
        progressBar.setImageResource(R.drawable.ic_loading)
        // The view model is scoped to this activity and built with a new REST service from
        // RestClient.
        mViewModel = ViewModelProviders.of(this, OrderModelFactory(RestClient.makeRestService())).get(
            OrderViewModel::class.java)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        mViewModel.getDeliveryChargesDetailsLiveData().observe(this, Observer{
            it?.let { handleDeliveryChargesData(it) }
        })
        // Shows the loading overlay; handleDeliveryChargesData never hides it, and it is cleared
        // later by handleCustomerDetails at the end of the zip-code chain.
        getDeliveryChargesDetails()
        mViewModel.getZipCodeLiveData().observe(this, Observer {
            it?.let { handleZipData(it) }
        })

        mListOfCity=resources.getStringArray(R.array.city_names)
        city_spinner.adapter =
            ArrayAdapter<String>(this@AddressActivity, android.R.layout.simple_spinner_dropdown_item,mListOfCity)
        city_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The stored city is whatever string sits at the tapped position, so position 0 is
                // a real city from the array.
                mCity = mListOfCity[position]
            }
        }

        mAdapterState =
            ArrayAdapter<String>(this@AddressActivity, android.R.layout.simple_spinner_dropdown_item,mListOfState)
        state_spinner.adapter = mAdapterState
        state_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                mState = mListOfState[position]
            }
        }

        postal_code_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder that handleZipData puts first, which
                // hasValidAddress rejects.
                mPostalCode = mListOfZip[position]
            }
        }


        mViewModel.getCustomerDetailsLiveData().observe(this, Observer {
            it?.let { handleCustomerDetails(it) }
        })

        mViewModel.getCustomerUpdateLiveData().observe(this, Observer{
            it?.let { handleCustomerUpdate(it) }
        })


        // The radio is checked before the listener is attached, so the listener does not fire for
        // this initial state and only the charges alert is set up here.
        delivery_radiobutton.isChecked=true
        delivery_charges_alert_textview.visibility = View.VISIBLE
        pickup_or_drop_radiogroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { _, checkedId ->
            when(checkedId){

                R.id.pickup_radiobutton ->{
                    isAddressSelect=false
                    delivery_charges_alert_textview.visibility = View.GONE
                    delivery_time_alert_textview.text = getString(R.string.pickup_time_alert)
                    recyclerview_pickup_location.visibility=View.VISIBLE
                    address_delivery_layout.visibility=View.GONE
                    // Each switch to pickup rebuilds the list with a single point already marked
                    // selected and a new adapter, so an earlier pickup choice is reset;
                    // getPickUpModel reads this list.
                    mListPickUps= ArrayList()
                    mListPickUps.add(PickUpModel("Sample Store","Shop No. 1, Sample Plaza, \nNear Sample Park, \nSample Town 000000",LOCAL_PICKUP,"3","0","0",true))
                    recyclerview_pickup_location.layoutManager=LinearLayoutManager(this)
                    mAdapterPickUp = PickUpAdapter(this,mListPickUps)
                    recyclerview_pickup_location.adapter=mAdapterPickUp
                }

                // Switching back only swaps visibility; the pickup list and adapter stay as they
                // were.
                R.id.delivery_radiobutton ->{
                    isAddressSelect=true
                    delivery_charges_alert_textview.visibility = View.VISIBLE
                    delivery_time_alert_textview.text = getString(R.string.home_delivery_time_alert)
                    address_delivery_layout.visibility=View.VISIBLE
                    recyclerview_pickup_location.visibility=View.GONE
                }
            }
        })


        // Its handler chains the customer-details request, which is what eventually hides the
        // loading overlay.
        getAllZipCodes()
        add_update_address_textview.setOnClickListener(this)
        checkout_textview.setOnClickListener(this)
        layout_loading.setOnClickListener(this)
        // Subscription orders hide the delivery time alert; any other order type shows it.
        if (getPref(this).orderRequestType == "subscription") {
            delivery_time_alert_textview.visibility = View.GONE
        } else{
            delivery_time_alert_textview.visibility = View.VISIBLE
        }
    }

    private fun getDeliveryChargesDetails() {
        layout_loading.visibility=View.VISIBLE
        val token: String = getPref(this).adminToken
        mViewModel.getDeliveryChargesDetails(token)
    }

    /**
     * Shows the overlay; it stays up until handleCustomerDetails runs.
     */
    private fun getAllZipCodes() {
        layout_loading.visibility=View.VISIBLE
        val token: String = getPref(this).adminToken
        mViewModel.getAllRestrictedZipCodes(token)
    }

    /**
     * Requests customer details before anything else, even when the response failed, so the
     * overlay is still cleared by handleCustomerDetails. The list gets the placeholder at index 0,
     * then only entries whose type equals POSTCODE, in server order: entries typed postcode "110",
     * other "X", postcode "220" give placeholder, "110", "220".
     */
    private fun handleZipData(response: ZipCodeResponseModel){
        getCustomerDetails()
        mListOfZip= ArrayList()
        mListOfZip.add(getString(R.string.select_pincode))
        if (response.status) {
            if (response.data != null && response.data!!.isNotEmpty()) {
                for (model in response.data!!) {
                    if (model.type == POSTCODE) {
                        mListOfZip.add(model.code)
                    }
                }
            }


            // The adapter is replaced only on success; on failure the spinner keeps whatever
            // adapter it had.
            mAdapterZip = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mListOfZip)
            postal_code_spinner.adapter = mAdapterZip
        } else {
            showSnakbar(this,
                response.message,address_layout
            )
        }
    }
    /**
     * The customer id is user_id from the stored userData JSON passed through toInt, so userData
     * must hold a signed-in user with a numeric id.
     */
    private fun getCustomerDetails() {
        val mAuthData = Gson().fromJson(getPref(this).userData, AdminAuthResponseModel::class.java)
        val customerId = mAuthData.user_id.toInt()
        val token: String = getPref(this).adminToken
        mViewModel.getCustomerDetailsById(customerId, token)
    }


    /**
     * Fills the form from the server's shipping address. Each spinner is positioned by exact
     * string match; when the saved value is absent indexOf returns -1 and coerceAtLeast raises it
     * to 0. A saved postcode missing from the restricted list therefore selects the placeholder,
     * and hasValidAddress then blocks delivery until another postcode is chosen.
     */
    private fun handleCustomerDetails(response: CustomerDetailsModel) {
        layout_loading.visibility=View.GONE
        if (response.status) {
            if (response.billing != null) {
                // With no billing in the response mBillingModel stays uninitialised; the delivery
                // checkout path guards it with isInitialized.
                mBillingModel=response.billing
            }
            if (response.meta_data != null && response.meta_data.isNotEmpty()) {
                // Only the first meta_data entry with key MY_RECIPE_ID is used; its value is
                // cached in recipeOrderIds, where MakePaymentActivity merges it with new meal-kit
                // ids.
                val recipesIds=response.meta_data.filter { it.key==MY_RECIPE_ID }
                if(recipesIds.isNotEmpty()){
                    getPref(this).recipeOrderIds=recipesIds[0].value

                }
            }
            val shippingModel = response.shipping
            // The response's shipping must be non-null here.
            mShippigModel=shippingModel!!
            isAddressFilled = shippingModel.first_name.isNotEmpty() && shippingModel.last_name.isNotEmpty() && shippingModel.address_1.isNotEmpty() &&
                    shippingModel.city.isNotEmpty() && shippingModel.postcode.isNotEmpty() && mState.isNotEmpty()
            first_name_editext.setText(shippingModel.first_name)
            last_name_editext.setText(shippingModel.last_name)
            address_line_one_textview.setText(shippingModel.address_1)
            address_line_two_textview.setText(shippingModel.address_2)
            city_spinner.setSelection(mListOfCity.indexOf(shippingModel.city).coerceAtLeast(0))
            postal_code_spinner.setSelection(mListOfZip.indexOf(shippingModel.postcode).coerceAtLeast(0))
            state_spinner.setSelection(mListOfState.indexOf(shippingModel.state).coerceAtLeast(0))
        } else {
            showSnakbar(this,
                response.message,address_layout
            )
        }

    }


    /**
     * Both buttons read the form: the add/update button saves the address, which also leads to
     * payment through handleCustomerUpdate, while checkout first rebuilds the shipping model and
     * copies the form into billing, then branches on delivery or pickup.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.add_update_address_textview -> {
                if (hasValidAddress()) {

                    // The country is fixed to the literal passed here, for shipping and, at
                    // checkout, for billing too.
                    val shipping = ShippingModel(first_name_editext.text.toString(),
                        last_name_editext.text.toString(),address_line_one_textview.text.toString(),address_line_two_textview.text.toString(),
                        mCity,mState,mPostalCode,"India")
                    mShippigModel=shipping
                    layout_loading.visibility=View.VISIBLE
                    val addressRequest=UpdateAddressRequestModel(shipping)
                    val mAuthData = Gson().fromJson(getPref(this).userData, AdminAuthResponseModel::class.java)
                    val mCustomerId = mAuthData.user_id.toInt()
                    // The result arrives in handleCustomerUpdate, which opens MakePaymentActivity
                    // on success.
                    mViewModel.updateShippingAddress(mCustomerId, getPref(this).adminToken,addressRequest)
                }
            }


            R.id.checkout_textview -> {

                    val shipping = ShippingModel(
                        first_name_editext.text.toString(),
                        last_name_editext.text.toString(),
                        address_line_one_textview.text.toString(),
                        address_line_two_textview.text.toString(),
                        mCity,
                        mState,
                        mPostalCode,
                        "India"
                    )
                    mShippigModel = shipping
                    // Billing is overwritten with the form values so the payment screen bills the
                    // same address it ships to.
                    if (::mBillingModel.isInitialized) {
                        mBillingModel.first_name = first_name_editext.text.toString()
                        mBillingModel.last_name = last_name_editext.text.toString()
                        mBillingModel.address_1 = address_line_one_textview.text.toString()
                        mBillingModel.address_2 = address_line_two_textview.text.toString()
                        mBillingModel.city = mCity
                        mBillingModel.state = mState
                        mBillingModel.postcode = mPostalCode
                        mBillingModel.country = "India"

                    }
                    // Delivery validates and saves the address, and handleCustomerUpdate opens
                    // payment with shipping type true. Pickup makes no server call and opens
                    // payment at once with shipping type false and the selected point.
                    if (isAddressSelect) {
                        if (hasValidAddress()) {
                            layout_loading.visibility = View.VISIBLE
                            val addressRequest = UpdateAddressRequestModel(shipping)
                            val mAuthData = Gson().fromJson(
                                getPref(this).userData,
                                AdminAuthResponseModel::class.java
                            )
                            val mCustomerId = mAuthData.user_id.toInt()
                            mViewModel.updateShippingAddress(
                                mCustomerId,
                                getPref(this).adminToken,
                                addressRequest
                            )
                        }
                    } else {
                        // When no state was chosen, the placeholder text is cleared from both
                        // models so it is not sent as a state.
                        if (mState == getString(R.string.select_state)) {
                            mShippigModel.state = ""
                            mBillingModel.state = ""
                        }
                        // On the pickup path hasValidAddress is not run; an empty first name takes
                        // the first and last names from billing instead.
                        if (first_name_editext.text.toString().isEmpty()) {
                            mShippigModel.first_name = mBillingModel.first_name
                            mShippigModel.last_name = mBillingModel.last_name

                        }
                        val pickUpmodel = getPickUpModel()
                        if (pickUpmodel != null) {
                            val intent = Intent(this, MakePaymentActivity::class.java)
                            intent.putExtra(ARGS_SHIPPING_ADDRESS, mShippigModel)
                            intent.putExtra(ARGS_PICKUP_DATA, pickUpmodel)
                            intent.putExtra(ARGS_BILLING_DATA, mBillingModel)
                            intent.putExtra(ARGS_SHIPPING_TYPE, false)
                            startActivity(intent)
                        } else {
                            showSnakbar(this, getString(R.string.select_pickup_point), address_layout)
                        }

                    }
                }


            }


    }

    /**
     * Returns the last item marked selected, or null when none is.
     */
    private fun getPickUpModel(): PickUpModel? {
        var model:PickUpModel?=null
        for(item in mListPickUps){
            if(item.isSelected)
                model=item

        }

        return model
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * On success payment opens with the mShippigModel set in onClick; MakePaymentActivity reads
     * the models back with getSerializableExtra, so they must stay Serializable.
     */
    private fun handleCustomerUpdate(response: SignUpResponseModel) {
        layout_loading.visibility=View.GONE
        if (response.status) {
            isAddressFilled=true
            val intent = Intent(this, MakePaymentActivity::class.java)
            intent.putExtra(ARGS_SHIPPING_ADDRESS, mShippigModel)
            intent.putExtra(ARGS_BILLING_DATA, mBillingModel)
            intent.putExtra(ARGS_SHIPPING_TYPE,true)
            startActivity(intent)
        } else {
            showSnakbar(this,
                response.message,address_layout
            )
        }
    }

    /**
     * Checks run in order and stop at the first failure: first name, last name and address line
     * one get field errors, then state and postcode show a snackbar while their placeholder is
     * still selected. City and address line two are not checked.
     */
    private fun hasValidAddress():Boolean{
        if (first_name_editext.text.toString().isEmpty()) {
            first_name_editext.error=getString(R.string.blank_name_error)
            return false
        }
        if (last_name_editext.text.toString().isEmpty()) {
            last_name_editext.error=getString(R.string.blank_name_error)
            return false
        }
        if (address_line_one_textview.text.toString().isEmpty()) {
            address_line_one_textview.error=getString(R.string.blank_address_error)
            return false
        }
        if (mState == getString(R.string.select_state)) {
            showSnakbar(
                this,
                getString(R.string.select_valid_state),address_layout)
            return false
        }
        if (mPostalCode == getString(R.string.select_pincode)) {
            showSnakbar(
                this,
                getString(R.string.select_valid_pincode),address_layout)
            return false
        }

        return true
    }
    /**
     * Shows the threshold of the first FREE_SHIPPING method, e.g. a min_amount value of "500"
     * gives "Free Delivery For Orders Above Rs. 500". On failure, or when no such method exists,
     * the alert keeps its layout text.
     */
    private fun handleDeliveryChargesData(response: DeliveryChargesResponseModel) {
        if (response.status) {
            val deliveryCharges = response.data!!.filter { it.method_id == FREE_SHIPPING }
            if (deliveryCharges.isNotEmpty())
                delivery_charges_alert_textview.text =
                    "Free Delivery For Orders Above Rs. " + deliveryCharges[0].settings.min_amount.value

        }
    }

    override fun onPause() {
        super.onPause()
        // Builds a new helper instead of calling getPref; both set the same applicationMode
        // property.
        PreferencesHelper(this).applicationMode="pause"
    }
}
