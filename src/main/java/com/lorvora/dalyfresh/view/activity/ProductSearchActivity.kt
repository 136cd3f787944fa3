/*
 * Searches products by a typed keyword and lists the results. An editor search action sends the
 * trimmed keyword, with the stored admin token, to HomeViewModel. The observer on productLiveList
 * then refills the list that SearchProductAdapter reads, keeping only products whose
 * catalog_visibility equals CATLOG_VISIBLE, and toggles the loading and empty views. A tapped row
 * is routed by its categories.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.hideKeyboard
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.adapter.SearchProductAdapter
import com.lorvora.dalyfresh.view.fragment.ARGS_PRODUCT
import com.lorvora.dalyfresh.view.fragment.CATLOG_VISIBLE
import com.lorvora.dalyfresh.view.fragment.MEAL_KIT_ID
import com.lorvora.dalyfresh.viewmodel.HomeViewModel
import com.lorvora.dalyfresh.viewmodelfactory.HomeModelFactory

import kotlinx.android.synthetic.main.activity_product_search.*

class ProductSearchActivity : BaseActivity(), OnRecycleItemClick {

    private lateinit var mViewModel: HomeViewModel
    // The activity owns this list and hands it to the adapter by reference. It is only cleared and
    // refilled in place, each time followed by notifyDataSetChanged.
    private val mListOfProducts = ArrayList<ProductModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_search)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar.setImageResource(R.drawable.ic_loading)
        search_recyclerview.layoutManager = LinearLayoutManager(this)
        search_recyclerview.adapter = SearchProductAdapter(this, mListOfProducts, this)
        mViewModel = ViewModelProviders.of(this, HomeModelFactory(RestClient.makeRestService()))
            .get(HomeViewModel::class.java)
        mViewModel.productLiveList.observe(this, Observer {
            // Every answer, success or failure, ends the loading shown when the search was sent.
            layout_loading.visibility = View.GONE
            // The list is cleared before either branch, so a failed search empties it and brings
            // up the placeholder beside the snackbar.
            mListOfProducts.clear()
            if (it.status) {
                mListOfProducts.addAll(it.data!!.filter { product -> product.catalog_visibility == CATLOG_VISIBLE })
            } else {
                showSnakbar(this, it.message, search_root_layout)
            }
            search_recyclerview.adapter!!.notifyDataSetChanged()
            norecord_placeholder_textview.visibility =
                if (mListOfProducts.isEmpty()) View.VISIBLE else View.GONE
        })
        search_edittext.setOnEditorActionListener { _, actionId, _ ->
            val key = search_edittext.text.toString().trim()
            // A blank or all-space keyword sends nothing and leaves loading hidden. Editor actions
            // other than search are ignored.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && key.isNotEmpty()) {
                hideKeyboard(this, search_edittext)
                layout_loading.visibility = View.VISIBLE
                mViewModel.searchProductByKey(getPref(this).adminToken, key)
            }
            // Returns true for every action, so the editor event counts as handled even when no
            // search was sent.
            true
        }
    }

    /**
     * Meal kits open their detail screen, other products the product dialog, as in the product grid.
     */
    override fun onClick(pos: Int) {
        val product = mListOfProducts[pos]
        // A product in any category whose id is MEAL_KIT_ID opens ProductGridActivity, with the
        // product passed as ARGS_PRODUCT.
        if (product.categories.any { it.id == MEAL_KIT_ID }) {
            startActivity(Intent(this, ProductGridActivity::class.java).putExtra(ARGS_PRODUCT, product))
        } else {
            showProductDetailDialog(product)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
