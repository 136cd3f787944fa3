/*
 * Shows either the cached category list or the cached sub-category list from preferences, chosen
 * by the ARGS_NAVIGATION_FROM extra, and reports the user's choice to the caller. Tapping a
 * category asks the server for its sub-categories: an empty answer opens the product grid for that
 * category and clears the cached sub-categories, while a non-empty one returns the id and name as
 * a RESULT_OK result. Tapping a sub-category returns its id and name at once.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.data.model.CategoryResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.CategoryFilterAdapter
import com.lorvora.dalyfresh.viewmodel.HomeViewModel
import com.lorvora.dalyfresh.viewmodelfactory.HomeModelFactory

import lal.adhish.gifprogressbar.GifView

/**
 * Extra key; the value FRAGMENT_CATEGORY selects category mode, and any other value or a missing
 * extra selects sub-category mode.
 */
const val ARGS_NAVIGATION_FROM = "navigation_from"

class CategotyListActivity : AppCompatActivity(), OnRecycleItemClick{
    private lateinit var mViewModel: HomeViewModel
    private lateinit var mAdapter: CategoryFilterAdapter
    private lateinit var mListCategory: ArrayList<CategoModel>
    private  var mId : Int = 0
    private  var mCatName : String = ""
    /**
     * Decides in onClick whether a tap fetches sub-categories or returns the choice.
     */
    private var isCategoryFilter = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catgory_list)
        init()
    }

    override fun onResume() {
        super.onResume()

        getPref(this).applicationMode = "resume"
    }

    private fun init() {
        val networkService = RestClient.makeRestService()
        val factory = HomeModelFactory(networkService)
        mViewModel = ViewModelProviders.of(
            this, factory
        ).get(HomeViewModel::class.java)
        val image =  findViewById<GifView>(R.id.progressBar)
        image.setImageResource(R.drawable.ic_loading)
        // Status bar color change
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        mListCategory = ArrayList()

        // In category mode the cached category JSON is parsed as it is; in sub-category mode only
        // a non-empty cache is parsed, so otherwise the list stays empty and the no-record text
        // shows.
        var mResponse: CategoryResponseModel? = null
        val isResultFromCatgeory = intent.getStringExtra(ARGS_NAVIGATION_FROM) == FRAGMENT_CATEGORY

        if(isResultFromCatgeory) {
            isCategoryFilter = true
            mResponse = Gson().fromJson(getPref(this).categoryResponse, CategoryResponseModel::class.java)
            findViewById<RecyclerView>(R.id.recycler_catogory).layoutManager = LinearLayoutManager(this)
            mAdapter = CategoryFilterAdapter(this, mListCategory, FRAGMENT_CATEGORY, this)
            findViewById<RecyclerView>(R.id.recycler_catogory).adapter = mAdapter
        } else {
            isCategoryFilter = false
            if(getPref(this).subCategoryResponse.isNotEmpty()) {
                mResponse = Gson().fromJson(getPref(this).subCategoryResponse, CategoryResponseModel::class.java)
            }
            findViewById<RecyclerView>(R.id.recycler_catogory).layoutManager = LinearLayoutManager(this)
            mAdapter = CategoryFilterAdapter(this, mListCategory, FRAGMENT_SUB_CATEGORY, this)
            findViewById<RecyclerView>(R.id.recycler_catogory).adapter = mAdapter
        }

        // A parsed response must carry non-null data.
        mResponse?.let { mListCategory.addAll(it.data!!) }

        if(mListCategory.isEmpty()) {
            findViewById<TextView>(R.id.norecord_placeholder_textview).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.norecord_placeholder_textview).visibility = View.GONE
        }
        // Results of getSubCategory arrive here.
        mViewModel.subCategoryLiveList.observe(this, Observer {
            if(it != null) {
                handleSubCategoryResponse(it)
            }
        })

    }

    override fun onClick(pos: Int) {
        // Saved for handleSubCategoryResponse, which runs later and still needs the tapped
        // category.
        mId = mListCategory[pos].id
        mCatName = mListCategory[pos].name

        if(isCategoryFilter) {
            getSubCategoryList(mListCategory[pos].id.toString())
        } else {
            // The id is returned as an Int here, whereas the product-grid launch passes it as a
            // String, so each receiver must read the matching type.
            val intent = Intent()
            intent.putExtra(ARGS_CATEGORY_ID, mId)
            intent.putExtra(ARGS_CATEGORY_NAME, mCatName)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun getSubCategoryList(categoryId: String) {
        findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
        mViewModel.getSubCategory(getPref(this).adminToken, "1", "1", categoryId)
    }

    private fun handleSubCategoryResponse(it: CategoryResponseModel) {
        findViewById<View>(R.id.layout_loading).visibility = View.GONE
        if(it.status) {
            // Null or empty data means no sub-categories: this screen finishes without setting a
            // result, so the caller sees it as cancelled, and the cached sub-category list is
            // cleared.
            if (it.data.isNullOrEmpty()) {
                val intent = Intent(this, ProductGridActivity::class.java)
                intent.putExtra(ARGS_CATEGORY_ID, mId.toString())
                intent.putExtra(ARGS_CATEGORY_NAME, mCatName)
                startActivity(intent)
                finish()
                getPref(this).subCategoryResponse = ""
            } else {
                val intent = Intent()
                intent.putExtra(ARGS_CATEGORY_ID, mId)
                intent.putExtra(ARGS_CATEGORY_NAME, mCatName)
                setResult(RESULT_OK, intent)
                finish()
            }
        } else {
            // On failure the screen stays open with the overlay hidden.
            showSnakbar(this, it.message, findViewById<RelativeLayout>(R.id.home_fragment_layout))
        }
    }

    override fun onPause() {
        super.onPause()

        PreferencesHelper(this).applicationMode = "pause"

    }
}
