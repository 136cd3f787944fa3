/*
 * Shows the signed-in customer's saved recipe products as a list. Once the view exists, init
 * registers two LiveData observers on OrderViewModel and then starts a customer lookup using the
 * user id and admin token held in preferences. The customer's meta data entry keyed by
 * MY_RECIPE_ID holds a comma-separated id list. That list is written back to preferences, and its
 * products are fetched one at a time, each response triggering the next request until the shared
 * counter mProductCnt reaches the id count. Only then is the adapter attached, and tapping a row
 * opens ProductGridActivity with that product.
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
import com.lorvora.dalyfresh.data.model.CustomerDetailsModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.activity.ARGS_MY_RECIPE
import com.lorvora.dalyfresh.view.activity.MY_RECIPE_ID
import com.lorvora.dalyfresh.view.activity.ProductGridActivity
import com.lorvora.dalyfresh.view.adapter.MealKitProductAdapter
import com.lorvora.dalyfresh.viewmodel.OrderViewModel
import com.lorvora.dalyfresh.viewmodelfactory.OrderModelFactory

import kotlinx.android.synthetic.main.fragment_my_recipe.view.*

class MyRecipeFragment : Fragment(), OnRecycleItemClick {

    private lateinit var mViewModel: OrderViewModel
    // Ids parsed from the customer's meta data, in request order; mProductCnt is the index of the
    // next id to fetch and, after each response, the number already answered.
    private lateinit var mListOfMealKitIds: ArrayList<String>
    // Products from successful responses in the order they arrived; adapter row positions used in
    // onClick index into this list.
    private lateinit var mListOfProduct: ArrayList<ProductModel>
    private lateinit var mAdapterMealKitProduct: MealKitProductAdapter
    private var mProductCnt = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_recipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

        //set api progress bar
        requireView().progressBar.setImageResource(R.drawable.ic_loading)

        // The view model is built through OrderModelFactory so it receives the REST service
        // created here.
        mViewModel = ViewModelProviders.of(
            this,
            OrderModelFactory(RestClient.makeRestService())
        ).get(OrderViewModel::class.java)

        // Both observers are registered before getCustomerDetails runs, so the first responses are
        // delivered; null values are ignored.
        mViewModel.getCustomerDetailsLiveData().observe(this, Observer {

            if (it != null) {
                handleCustomerDetails(it)
            }

        })

        mViewModel.getProductLiveList().observe(this, Observer {
            if (it != null) {
                handleProductDetails(it)
            }
        })

        getCustomerDetails()
    }

    private fun getCustomerDetails() {
        requireView().layout_loading.visibility = View.VISIBLE
        // Both lists and the product counter are reset before each customer fetch, so results
        // from an earlier fetch are not carried over.
        mListOfMealKitIds = ArrayList()
        mListOfProduct = ArrayList()
        mProductCnt = 0
        // userData is stored as JSON; only user_id is read from it, converted to Int for the
        // request.
        val authResponseModel =
            Gson().fromJson(activity!!.getPref().userData, AdminAuthResponseModel::class.java)

        mViewModel.getCustomerDetailsById(
            authResponseModel.user_id.toInt(),
            activity!!.getPref().adminToken
        )
    }

    private fun handleCustomerDetails(customerDetailsModel: CustomerDetailsModel) {

        if (customerDetailsModel.status) {

            val customerMetaData = customerDetailsModel.meta_data
            // A null or empty meta_data shows the placeholder.
            if (customerMetaData != null) {

                // Only the first entry whose key equals MY_RECIPE_ID is used below.
                val mealKitMetaData = customerMetaData.filter {
                    it.key == MY_RECIPE_ID
                }

                if (mealKitMetaData.isNotEmpty()) {
                    requireView().norecord_placeholder_textview.visibility = View.GONE

                    val data = mealKitMetaData[0]
                    val value = data?.value

                    if (value != null && value.isNotEmpty()) {

                        //save recipe data id
                        activity!!.getPref().recipeOrderIds = value

                        // For example, "12, 34" becomes ["12", "34"], so spaces around commas do
                        // not reach the product request.
                        val list = value.split(",").map {
                            it.trim() // Remove surrounding spaces
                        }

                        if (list.isNotEmpty()) {
                            mListOfMealKitIds.addAll(list)
                            getProductById()
                        }
                    } else {
                        requireView().layout_loading.visibility = View.GONE
                        requireView().norecord_placeholder_textview.visibility = View.VISIBLE
                    }
                } else {
                    requireView().layout_loading.visibility = View.GONE
                    requireView().norecord_placeholder_textview.visibility = View.VISIBLE
                }
            } else {
                requireView().layout_loading.visibility = View.GONE
                requireView().norecord_placeholder_textview.visibility = View.VISIBLE
            }


        } else {
            requireView().layout_loading.visibility = View.GONE
            requireView().norecord_placeholder_textview.visibility = View.VISIBLE

            showSnakbar(
                this,
                customerDetailsModel.message,
                requireView().product_root_layout
            )
        }
    }

    private fun getProductById() {
        val token = activity!!.getPref().adminToken
        // One id is requested per call; the next call comes from handleProductDetails, which only
        // calls back while mProductCnt is below the list size.
        val id = mListOfMealKitIds[mProductCnt]

        mViewModel.getProductById(token, id)
    }

    private fun handleProductDetails(productResponseModel: ProductResponseModel) {
        if (productResponseModel.status) {
            // For each id only the first product in data is kept.
            productResponseModel.data!![0].let {
                mListOfProduct.add(it)
            }
        } else {

            showSnakbar(
                this,
                productResponseModel.message,
                requireView().product_root_layout
            )
        }

        // The counter advances on both success and failure, so a failed id is skipped instead of
        // stopping the chain. With ids ["12", "34"], the first response makes it 1 and requests
        // "34", and the second makes it 2, equal to the size, so the list is shown.
        ++mProductCnt
        if (mProductCnt == mListOfMealKitIds.size) {
            requireView().layout_loading.visibility = View.GONE

            //show fetched products in recycler view
            requireView().recyclerview_product.layoutManager = LinearLayoutManager(activity!!)

            // The adapter is created once all responses are in, so the list is shown as a whole
            // rather than row by row.
            mAdapterMealKitProduct =
                MealKitProductAdapter(activity!!,
                    mListOfProduct,
                    this
                )
            requireView().recyclerview_product.adapter = mAdapterMealKitProduct
        } else {
            getProductById()
        }

        // This runs after every response, so while loading, the placeholder reflects the products
        // collected so far.
        if (mListOfProduct.isEmpty()) {
            requireView().norecord_placeholder_textview.visibility = View.VISIBLE
        } else {
            requireView().norecord_placeholder_textview.visibility = View.GONE
        }
    }

    override fun onClick(pos: Int) {
        val intent = Intent(activity, ProductGridActivity::class.java)
        // The tapped product is passed together with ARGS_MY_RECIPE set to true.
        intent.putExtra(ARGS_PRODUCT, mListOfProduct[pos])
        intent.putExtra(ARGS_MY_RECIPE, true)
        startActivity(intent)
    }

}
