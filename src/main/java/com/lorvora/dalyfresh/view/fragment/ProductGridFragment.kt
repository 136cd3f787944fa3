/*
 * Shows the products of the category held by ProductGridActivity, page by page, as a two-column
 * grid or, for category 22, a one-column list. init registers the HomeViewModel observer and a
 * scroll listener, then requests page 1 unless products kept from an earlier view can be shown
 * again. Each response appends products whose catalog_visibility is "visible" to mListOfProducts,
 * and setAdapter creates the matching adapter once and afterwards only notifies it. mPageNumber,
 * isApiSyncing and isServerHavingData together decide when the scroll listener asks for the next
 * page. A click opens a meal kit detail fragment or a product dialog.
 */
package com.lorvora.dalyfresh.view.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.activity.ProductGridActivity
import com.lorvora.dalyfresh.view.activity.SUBSCRIPTION
import com.lorvora.dalyfresh.view.adapter.MealKitProductAdapter
import com.lorvora.dalyfresh.view.adapter.ProductGridAdapter
import com.lorvora.dalyfresh.viewmodel.HomeViewModel
import com.lorvora.dalyfresh.viewmodelfactory.HomeModelFactory

import lal.adhish.gifprogressbar.GifView


/**
 * Intent extra key for the category id sent to SubCategoryActivity and ProductGridActivity.
 */
const val ARGS_CATEGORY_ID = "category_id"
/**
 * Compared both with the activity's mCategoryId, to pick the list layout, and with each product's
 * category ids, to pick the meal kit detail screen.
 */
const val MEAL_KIT_ID = 22
const val CATLOG_VISIBLE = "visible"
/**
 * Kept as a String because it is sent as a request parameter; toInt gives 20 for the full-page
 * check.
 */
const val PAGE_SIZE = "20"

class ProductGridFragment : Fragment(), OnRecycleItemClick {

    /**
     * True when the last page came back with exactly PAGE_SIZE items, meaning another page may
     * exist.
     */
    private var isServerHavingData: Boolean = false
    private lateinit var mViewModel: HomeViewModel
    /**
     * Set when the scroll listener sends a page request and cleared on any response, so at most
     * one scroll-triggered request is pending.
     */
    private var isApiSyncing: Boolean = false
    private var mPageNumber: Int = 1
    /**
     * Lives on the fragment instance, so it can outlast the view; init checks isInitialized to
     * reuse it when the view is rebuilt.
     */
    private lateinit var mListOfProducts: ArrayList<ProductModel>
    private lateinit var mAdapterProduct: ProductGridAdapter
    private lateinit var mAdapterMealKitProduct: MealKitProductAdapter
    private var mDialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed for the fragment to receive the Up button in onOptionsItemSelected.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because it casts the host activity and reads view, both available by this
        // point.
        init()
    }

    private fun init() {
        (activity as ProductGridActivity).setFilterVisibility(true)
        (activity as ProductGridActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as ProductGridActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        val gifImageView: GifView = view!!.findViewById(R.id.progressBar)
        gifImageView.setImageResource(R.drawable.ic_loading)
        val apiService = RestClient.makeRestService()
        mViewModel =
            ViewModelProviders.of(this, HomeModelFactory(apiService)).get(HomeViewModel::class.java)
        mViewModel.productLiveList.observe(this, Observer {
            if (it != null) handleProductListResponse(it)
        })

        setRecyclerViewScrollListener()

        // First run creates the list and fetches; a kept but empty list is fetched again; a kept
        // non-empty list is bound to the new view right away, since the rebuilt RecyclerView has
        // no adapter.
        if (!::mListOfProducts.isInitialized) {
            mListOfProducts = arrayListOf()
            getProductList((activity as ProductGridActivity).mCategoryId)
        } else {
            if (mListOfProducts.isEmpty())
                getProductList((activity as ProductGridActivity).mCategoryId)
            else
            {
                // Category 22 holds meal kits, shown as a list instead of a grid
                if ((activity as ProductGridActivity).mCategoryId.toInt()==MEAL_KIT_ID)
                {
                    val manager = LinearLayoutManager(activity!!)
                    view!!.findViewById<RecyclerView>(R.id.recyclerview_product)
                        .layoutManager = manager
                    mAdapterMealKitProduct = MealKitProductAdapter(activity!!, mListOfProducts , this)
                    view!!.findViewById<RecyclerView>(R.id.recyclerview_product).adapter = mAdapterMealKitProduct
                }else
                {
                    val manager = GridLayoutManager(activity!!, 2)
                    view!!.findViewById<RecyclerView>(R.id.recyclerview_product)
                        .layoutManager = manager
                    mAdapterProduct = ProductGridAdapter(activity!!, mListOfProducts, this)
                    view!!.findViewById<RecyclerView>(R.id.recyclerview_product).adapter = mAdapterProduct
                }

            }
        }
    }

    /**
     * Checked on every scroll state change. Example: 20 items and last visible position 19 give 19
     * + 1 = 20, equal to itemCount, so page 2 is requested if the last page was full and nothing
     * is pending. The LinearLayoutManager cast also fits the grid, as GridLayoutManager extends
     * it.
     */
    private fun setRecyclerViewScrollListener() {
        view!!.findViewById<RecyclerView>(R.id.recyclerview_product)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val totalItemCount = recyclerView.layoutManager?.itemCount

                    val lastVisibleItem: Int =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + 1

                    // Load the next page once the last item is visible
                    if (totalItemCount != null && totalItemCount == lastVisibleItem && isServerHavingData && !isApiSyncing) {
                        mPageNumber += 1
                        isApiSyncing = true
                        getProductList((activity as ProductGridActivity).mCategoryId)
                    }
                }
            })
    }

    /**
     * The Up button delegates to the activity's back handling; the super result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity!!.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restarts at page 1 with an emptied list for the given category id; the view is updated only
     * when the response arrives through the observer.
     */
    fun refreshProductList(catId: String) {
        view!!.findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
        mPageNumber = 1
        mListOfProducts.clear()
        mViewModel.getProductByCategoryId(
            activity!!.getPref().adminToken,
            catId,
            PAGE_SIZE,
            mPageNumber.toString()
        )
    }

    /**
     * Requests the page in mPageNumber using the admin token from preferences; the caller sets the
     * page number first.
     */
    private fun getProductList(catId: String) {
        view!!.findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
        mViewModel.getProductByCategoryId(
            activity!!.getPref().adminToken,
            catId,
            PAGE_SIZE,
            mPageNumber.toString()
        )

    }

    /**
     * Loader and isApiSyncing are reset before the status check, so a failed response also allows
     * later scroll requests.
     */
    private fun handleProductListResponse(response: ProductResponseModel) {
        view!!.findViewById<View>(R.id.layout_loading).visibility = View.GONE
        isApiSyncing = false
        if (response.status) {
            // The full-page test counts items before visibility filtering: 20 returned with 5
            // hidden adds 15 yet keeps paging on, while 12 returned stops it.
            isServerHavingData = response.data!!.size == PAGE_SIZE.toInt()
            if (!response.data.isNullOrEmpty())
            { //set data
                for (model in response.data!!) {
                    if( model.catalog_visibility==CATLOG_VISIBLE) {
                        mListOfProducts.add(model)
                    }
                }
            }
        } else {
            // show error Snakbar
            val message: String = response.message
            showSnakbar(this, message, view!!.findViewById<RelativeLayout>(R.id.product_root_layout))
        }

        // The placeholder reflects the whole accumulated list, not just this page.
        if (mListOfProducts.isEmpty()) {
            view!!.findViewById<TextView>(R.id.norecord_placeholder_textview).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.norecord_placeholder_textview).visibility = View.GONE
        }
        // Called after failures too, so the adapter is created even when the first page fails.
        setAdapter()
    }

    /**
     * The layout comes from the activity's category id; each adapter holds the same
     * mListOfProducts reference, so later pages only need notifyDataSetChanged.
     */
    private fun setAdapter() {
        if ((activity as ProductGridActivity).mCategoryId.toInt()==MEAL_KIT_ID)
        {
            if (!::mAdapterMealKitProduct.isInitialized) {
                val manager = LinearLayoutManager(activity!!)
                view!!.findViewById<RecyclerView>(R.id.recyclerview_product)
                    .layoutManager = manager
                mAdapterMealKitProduct = MealKitProductAdapter(activity!!, mListOfProducts , this)
                view!!.findViewById<RecyclerView>(R.id.recyclerview_product).adapter = mAdapterMealKitProduct
            }else{
                mAdapterMealKitProduct.notifyDataSetChanged()
            }
        }else {
            if (!::mAdapterProduct.isInitialized) {
                val manager = GridLayoutManager(activity!!, 2)
                view!!.findViewById<RecyclerView>(R.id.recyclerview_product)
                    .layoutManager = manager
                mAdapterProduct = ProductGridAdapter(activity!!, mListOfProducts, this)
                view!!.findViewById<RecyclerView>(R.id.recyclerview_product).adapter = mAdapterProduct
            } else {
                mAdapterProduct.notifyDataSetChanged()
            }
        }
    }

    /**
     * A product counts as a meal kit when any of its categories has id 22, whatever category is
     * open. The subscription flag is true only when meta_data is non-empty and holds an entry
     * keyed SUBSCRIPTION. Meal kits open MealKitProductDetailFragment with product and flag as
     * arguments; others open the activity's detail dialog and then refresh its badge.
     */
    override fun onClick(pos: Int) {
        val categoryList = mListOfProducts[pos].categories;
        if(categoryList.filter { it.id==MEAL_KIT_ID }.isNotEmpty()){
            var isSubscriptionAvailable = mListOfProducts[pos].meta_data.isNullOrEmpty().let {
                if(!mListOfProducts[pos].meta_data.isNullOrEmpty())
                    mListOfProducts[pos].meta_data?.find { it.key==SUBSCRIPTION }!=null
                else {
                    false
                    }
            }
            val fregment = MealKitProductDetailFragment()
            val bundle = Bundle()
            // putSerializable requires ProductModel to be Serializable.
            bundle.putSerializable(ARGS_PRODUCT, mListOfProducts[pos])
            bundle.putBoolean(SUBSCRIPTION_AVILABLE,isSubscriptionAvailable)
            fregment.arguments =bundle
            (activity as ProductGridActivity).replaceFragment(fregment)
        }else {
            (activity as ProductGridActivity).showProductDetailDialog(mListOfProducts[pos])
            (activity as ProductGridActivity).setBadgeValue()
        }
    }
}
