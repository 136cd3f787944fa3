/*
 * Shows the subcategories under one parent category and, for each of them, a short row of its
 * products. The parent id and name come from the launching intent or from the category filter
 * screen; a subcategory request goes through HomeViewModel, and its reply arrives on
 * subCategoryLiveList. Product requests are then chained one subcategory at a time, with mCnt as
 * the cursor, and each reply arrives on productLiveList. When every subcategory has its products,
 * the grid of subcategories is replaced by a vertical list built in SUB_CATEGORY mode.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.data.model.CategoryResponseModel
import com.lorvora.dalyfresh.data.model.MetaDatModel
import com.lorvora.dalyfresh.data.model.ProductImageModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductResponseModel
import com.lorvora.dalyfresh.data.model.ProductVariationModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.CATEGORY
import com.lorvora.dalyfresh.view.adapter.CategoryAdapter
import com.lorvora.dalyfresh.view.adapter.SUB_CATEGORY
import com.lorvora.dalyfresh.view.customview.ItemOffsetDecoration
import com.lorvora.dalyfresh.viewmodel.HomeViewModel
import com.lorvora.dalyfresh.viewmodelfactory.HomeModelFactory

import kotlinx.android.synthetic.main.activity_subcategory.*

class SubCategoryActivity : BaseActivity(), OnRecycleItemClick {
    // Parent category whose children are listed; it starts as "0" and is overwritten from the
    // intent and from the filter result.
    private var mParentCatId = "0"
    private var mCategoryName = ""
    // Sent as the page of the subcategory request; it is only ever set to 1, so only the first
    // page of 20 is requested.
    private var mPageNumber = 1
    // Index of the subcategory whose products are being fetched; it is reset to 0 only when a
    // filter result arrives.
    private var mCnt = 0
    private lateinit var mAdapterCategory: CategoryAdapter
    private lateinit var mViewModel : HomeViewModel
    // The adapters receive this list, and the product chain fills in each entry's productList.
    private var mListCategory = ArrayList<CategoModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcategory)
        mToolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.subcategory_toolbar)
            setSupportActionBar(mToolbar)

        init()
    }

    override fun onResume() {
        super.onResume()
        setBadgeValue()
    }

    private fun init() {
        // Set Tool bar
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        progressBar.setImageResource(R.drawable.ic_loading)

        setFilterVisibility(true)

        // The factory wraps the REST service, and the view model's two LiveData streams feed the
        // observers registered below.
        mViewModel = ViewModelProviders.of(this, HomeModelFactory(RestClient.makeRestService())).get(
            HomeViewModel::class.java)

        if (intent != null) {
            mParentCatId = intent.getStringExtra(ARGS_CATEGORY_ID)
            mCategoryName = intent.getStringExtra(ARGS_CATEGORY_NAME)
            setCategotyFilterName(mCategoryName)
            // The request starts before the observers exist; LiveData still hands its latest value
            // to an observer once it is registered while the activity is started.
            getSubCategoryList()
        }

        mViewModel.subCategoryLiveList.observe (this, object : Observer<CategoryResponseModel> {
            override fun onChanged(response: CategoryResponseModel?) {
                if (response != null) {
                    handleCategoryResponse(response)
                }
            }
        })

        mViewModel.productLiveList.observe(this, object : Observer<ProductResponseModel> {
            override fun onChanged(response: ProductResponseModel?) {
                if (response != null) {
                    handleProductListResponse(response)
                }
            }
        })
        mToolbar.findViewById<LinearLayout>(R.id.open_category_filter_layout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                // Open category filter page
                val intent = Intent(this@SubCategoryActivity, CategotyListActivity::class.java)
                intent.putExtra(ARGS_NAVIGATION_FROM,FRAGMENT_CATEGORY)
                // The chosen category comes back in onActivityResult under
                // CATEGORY_FILTER_REQUEST.
                startActivityForResult(intent, CATEGORY_FILTER_REQUEST)
            }
        })
        mToolbar.findViewById<ImageView>(R.id.bag_imageview).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                // Open cart activity
                val intent =  Intent(this@SubCategoryActivity, ShoppingCartActivity::class.java)
                startActivity(intent)
            }

        })
        mToolbar.findViewById<ImageView>(R.id.search_imageview).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {

                // Open product search page
                val intent = Intent(this@SubCategoryActivity, ProductSearchActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The Up arrow acts like Back, and the super call still runs for every item.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setFilterVisibility(value: Boolean) {
        if (value) {
            mToolbar.findViewById<LinearLayout>(R.id.open_category_filter_layout).visibility =
                View.VISIBLE
        } else
            mToolbar.findViewById<LinearLayout>(R.id.open_category_filter_layout).visibility = View.GONE
    }

    fun setCategotyFilterName(catName: String) {
        mToolbar.findViewById<TextView>(R.id.category_name_textview).text = catName
    }

    private fun getSubCategoryList() {
        // The loader stays visible until a reply hides it, either here or when the product chain
        // ends.
        layout_loading.visibility = View.VISIBLE

        // Get Sub category List
        mViewModel.getSubCategory(
            getPref(this).adminToken, "20", mPageNumber.toString(),
            mParentCatId
        )
    }

    private fun handleCategoryResponse(response: CategoryResponseModel) {
        // Each reply gets a fresh list instead of the one the current adapter holds.
        mListCategory = ArrayList()

        if (response.status) {
            mListCategory.addAll(response.data!!)
            val responseModel = CategoryResponseModel(true, mListCategory, "")
            // A successful list is cached in preferences as JSON, rebuilt as a response with
            // status true and a blank message.
            getPref(this@SubCategoryActivity).subCategoryResponse = Gson().toJson(responseModel)

            layout_loading.visibility = View.GONE

            // Subcategories appear first as a two-column grid in CATEGORY mode while their
            // products load.
            mAdapterCategory =
                CategoryAdapter(
                    this,
                    mListCategory,
                    CATEGORY,
                    this
                )
            subcategory_recyclerview.layoutManager = GridLayoutManager(this, 2)
            val itemDecoration = ItemOffsetDecoration(this, R.dimen.item_offest)
            // One decoration serves every later response; adding another would widen the spacing.
            if (subcategory_recyclerview.itemDecorationCount == 0) subcategory_recyclerview.addItemDecoration(itemDecoration)
            subcategory_recyclerview.adapter = mAdapterCategory
            getProductList()

        } else {
            layout_loading.visibility = View.GONE
            showSnakbar(this, response.message, subcategory_fragment_layout)
        }
        // The placeholder shows both after a failed reply and after a successful reply with no
        // data.
        if (mListCategory.isEmpty())
            norecord_placeholder_textview.visibility = View.VISIBLE
        else
            norecord_placeholder_textview.visibility = View.GONE
    }

    /**
     * This method used to get product list by category wise
     */
    private fun getProductList() {
        // One request is in flight at a time; with 3 subcategories, products are fetched for
        // indexes 0, 1 and 2, and then mCnt == 3 takes the else branch.
        if (mCnt != mListCategory.size) {
            val catId =( mListCategory[mCnt].id).toString()
            layout_loading.visibility = View.VISIBLE
            // Asks for up to "5" products, page "1", of the current subcategory.
            mViewModel.getProductByCategoryId(
                getPref(this).adminToken, catId, "5",
                "1"
            )
        } else {
            layout_loading.visibility = View.GONE
            // Once every row has its products, the adapter is rebuilt in SUB_CATEGORY mode inside
            // a vertical list.
            mAdapterCategory = CategoryAdapter(this, mListCategory, SUB_CATEGORY, this)
            subcategory_recyclerview.layoutManager = LinearLayoutManager(this)
            subcategory_recyclerview.adapter = mAdapterCategory
        }
    }

    /**
     * This method used to get product list acording to category .
     */
    private fun handleProductListResponse(response: ProductResponseModel) {
        // A reply still on its way when the filter reset the list belongs to no category now.
        if (mCnt >= mListCategory.size) return
        layout_loading.visibility = View.GONE
        if (response.status) {
            mListCategory[mCnt].productList = response.data!!

            // A count of exactly 5 means a full page, so an item with id -1 is appended and the
            // row holds 6; a row with fewer than 5 gets nothing extra.
            if (mListCategory[mCnt].productList!!.size == 5) {
                // Placeholder item with id -1 appended after a full page
                mListCategory[mCnt].productList!!.add(
                    ProductModel(
                        -1, "", "", "", "", "", ArrayList<ProductImageModel>(), "",
                        ArrayList<MetaDatModel>(), "", 0, ArrayList<CategoModel>(),
                        ArrayList<ProductVariationModel>(), "", true, "", false
                    )
                )
            }
        } else {
            // A failed reply leaves an empty row instead of halting the chain.
            mListCategory[mCnt].productList = ArrayList<ProductModel>()
            showSnakbar(this, response.message, subcategory_fragment_layout)
        }
        // Moves the cursor forward and asks for the next row, which continues until mCnt reaches
        // the list size.
        mCnt++
        getProductList()
    }

    override fun onClick(pos: Int) {
        val intent = Intent(this, ProductGridActivity::class.java)
        // pos indexes mListCategory; its id and name open the product grid for that subcategory.
        intent.putExtra(ARGS_CATEGORY_ID, mListCategory[pos].id.toString())
        intent.putExtra(ARGS_CATEGORY_NAME, mListCategory[pos].name)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CATEGORY_FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK)
            {
                // The filter returns the id as an int extra, defaulting to 0, and it is stored as
                // a string.
                mParentCatId = data!!.getIntExtra(ARGS_CATEGORY_ID,0).toString()
                mPageNumber = 1
                // Clearing the list and the cursor lets the next subcategory reply start a new
                // chain from index 0.
                mListCategory.clear()
                mCnt = 0

                mToolbar.findViewById<TextView>(R.id.category_name_textview).text = data.getStringExtra(ARGS_CATEGORY_NAME)
                getSubCategoryList()
            }
        }
    }



    override fun onPause() {
        super.onPause()
        // Each time this screen goes to the background, the application mode is written to
        // preferences as "pause".
        PreferencesHelper(this).applicationMode = "pause"
    }
}
