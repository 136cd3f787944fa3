/*
 * Shows seven fixed category tiles and sets their fonts. It also stores a locally built category
 * list as JSON in preferences. A tile tap shows a loading overlay, remembers the tile's id and
 * name, and asks HomeViewModel for that category's sub categories. The reply arrives through the
 * observed subCategoryLiveList, hides the overlay and opens either the sub category screen or the
 * product grid. It can also show the server's error message. mId and mCatName connect the tap to
 * the later reply, so they must be set before the request goes out.
 */
package com.lorvora.dalyfresh.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.CategoModel
import com.lorvora.dalyfresh.data.model.CategoryResponseModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.activity.ARGS_CATEGORY_NAME
import com.lorvora.dalyfresh.view.activity.HomeActivity
import com.lorvora.dalyfresh.view.activity.ProductGridActivity
import com.lorvora.dalyfresh.view.activity.SubCategoryActivity
import com.lorvora.dalyfresh.viewmodel.HomeViewModel
import com.lorvora.dalyfresh.viewmodelfactory.HomeModelFactory

import lal.adhish.gifprogressbar.GifView

/**
 * Serves as the single click listener for all seven tile layouts and tells them apart by view id.
 */
class HomeFragment : Fragment(), View.OnClickListener {

    private lateinit var mViewModel: HomeViewModel
    /**
     * Category id of the last tapped tile, kept as a string. It stays "" until the first tap and
     * is read again when the reply arrives.
     */
    private var mId = ""
    /**
     * Rebuilt from scratch every time init runs.
     */
    private lateinit var mListCategory: ArrayList<CategoModel>
    /**
     * Display name of the last tapped category, sent on to the next screen together with mId.
     */
    private var mCatName = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Runs from onViewCreated, so requireView() already returns the inflated layout.
     */
    private fun init() {

        requireView().findViewById<GifView>(R.id.progressBar)
            .setImageResource(R.drawable.ic_loading)

        (activity as HomeActivity).setFilterVisibility(false)

        // The REST service goes into the factory so HomeViewModel is built with it as its data
        // source.
        val repo = RestClient.makeRestService()

        // The ViewModel is scoped to this fragment through the provider, so a configuration change
        // hands back the same instance.
        mViewModel = ViewModelProviders.of(this, HomeModelFactory(repo))
            .get(HomeViewModel::class.java)

        // activity!! throws if the fragment is detached. The same holds for every later activity!!
        // here.
        val fontBold = ResourcesCompat.getFont(activity!!, R.font.nutmeg_bold)
        requireView().findViewById<TextView>(R.id.cate_one_name).typeface = fontBold
        requireView().findViewById<TextView>(R.id.cate_second_name).typeface = fontBold
        requireView().findViewById<TextView>(R.id.cate_third_name).typeface = fontBold
        requireView().findViewById<TextView>(R.id.cate_four_name).typeface = fontBold
        requireView().findViewById<TextView>(R.id.cate_five_name).typeface = fontBold
        requireView().findViewById<TextView>(R.id.cate_six_name).typeface = fontBold
        requireView().findViewById<TextView>(R.id.cate_seven_name).typeface = fontBold

        val font = ResourcesCompat.getFont(activity!!, R.font.nutmeg_regular)
        requireView().findViewById<TextView>(R.id.cate_one_description).typeface = font
        requireView().findViewById<TextView>(R.id.cate_second_description).typeface = font
        requireView().findViewById<TextView>(R.id.cate_third_description).typeface = font
        requireView().findViewById<TextView>(R.id.cate_four_description).typeface = font
        requireView().findViewById<TextView>(R.id.cate_five_description).typeface = font
        requireView().findViewById<TextView>(R.id.cate_six_description).typeface = font
        requireView().findViewById<TextView>(R.id.cate_seven_description).typeface = font

        requireView().findViewById<LinearLayout>(R.id.mealkit_category_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.juices_category_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.bread_category_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.fruits_category_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.houshold_category_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.personal_care_category_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.grocery_category_layout).setOnClickListener(this)

        // The entries follow the tile order: meal kit, juices, bread, fruits, household, personal
        // care, grocery. The numeric ids 220, 219, 188, 189, 190 and 21 are the same ones onClick
        // sends as strings.
        mListCategory = ArrayList()
        mListCategory.add(CategoModel(MEAL_KIT_ID, getString(R.string.meal_kit_category), "", 0, null, R.drawable.ic_meal_kit_category,"","",null))
        mListCategory.add(CategoModel(220, getString(R.string.juices_category), "", 0, null, R.drawable.ic_juice_category,"","",null))
        mListCategory.add(CategoModel(219, getString(R.string.bread_category), "", 0, null, R.drawable.ic_bread_category,"","",null))
        mListCategory.add(CategoModel(188, getString(R.string.fruites_category), "", 0, null, R.drawable.ic_fruites_category,"","",null))
        mListCategory.add(CategoModel(189, getString(R.string.household_category), "", 0, null, R.drawable.ic_household_category,"","",null))
        mListCategory.add(CategoModel(190, getString(R.string.personal_Care_category), "", 0, null, R.drawable.ic_personal_category,"","",null))
        mListCategory.add(CategoModel(21, getString(R.string.grocery_category), "", 0, null, R.drawable.ic_grocery_category,"","",null))

        // Wraps the list with status true and an empty message, giving it the same shape as a
        // category reply.
        val response = CategoryResponseModel(true, mListCategory, "")

        // Gson turns the wrapper into JSON, and the result overwrites categoryResponse in
        // preferences each time the view is created.
        val data = Gson().toJson(response)
        activity!!.getPref().categoryResponse = data

        // Observing with the fragment as owner ties delivery to its lifecycle. Null values are
        // skipped.
        mViewModel.subCategoryLiveList.observe(this, Observer {
            it?.let {
                handleSubCategoryResponse(it)
            }
        })

        // The empty listener makes the overlay take taps, so tiles under it cannot start a second
        // request while a reply is pending.
        requireView().findViewById<View>(R.id.layout_loading).setOnClickListener {}
    }

    /**
     * The category id is passed as a string because getSubCategory and the intent extras take it
     * that way.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mealkit_category_layout -> openSubcategory("22", getString(R.string.meal_kit_category))
            R.id.juices_category_layout -> openSubcategory("220", getString(R.string.juices_category))
            R.id.bread_category_layout -> openSubcategory("219", getString(R.string.bread_category))
            R.id.fruits_category_layout -> openSubcategory("188", getString(R.string.fruites_category))
            R.id.houshold_category_layout -> openSubcategory("189", getString(R.string.household_category))
            R.id.personal_care_category_layout -> openSubcategory("190", getString(R.string.personal_Care_category))
            R.id.grocery_category_layout -> openSubcategory("21", getString(R.string.grocery_category))
        }
    }

    /**
     * The order matters: the overlay is shown and mId and mCatName are stored before the request.
     * handleSubCategoryResponse reads both fields when the reply comes back.
     */
    private fun openSubcategory(id: String, categoryName: String) {
        requireView().findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
        mId = id
        mCatName = categoryName
        getSubCategoryList(mId)
    }

    private fun getSubCategoryList(id: String) {
        // Sends the admin token from preferences with the category id. The result comes back only
        // through subCategoryLiveList, not as a return value.
        mViewModel.getSubCategory(activity!!.getPref().adminToken, "1", "1", id)
    }

    /**
     * Hides the overlay first, whatever the outcome. With status true and non-empty data, the sub
     * category screen opens. With status true and null or empty data, the product grid opens
     * directly; for example, a reply for "188" with data [] opens the grid for id "188". With
     * status false, the reply's message is shown in a snackbar.
     */
    private fun handleSubCategoryResponse(it: CategoryResponseModel) {
        requireView().findViewById<View>(R.id.layout_loading).visibility = View.GONE
        if (it.status) {
            if (!it.data.isNullOrEmpty()) {
                val intent = Intent(activity, SubCategoryActivity::class.java)
                intent.putExtra(ARGS_CATEGORY_ID, mId)
                intent.putExtra(ARGS_CATEGORY_NAME, mCatName)
                startActivity(intent)
            } else {
                val intent = Intent(activity!!, ProductGridActivity::class.java)
                intent.putExtra(ARGS_CATEGORY_ID, mId)
                intent.putExtra(ARGS_CATEGORY_NAME, mCatName)
                startActivity(intent)
                // The stored sub category reply is cleared after the product grid is started.
                activity!!.getPref().subCategoryResponse = ""
            }

        } else {
            val msg = it.message
            val viewLayout = requireView().findViewById<RelativeLayout>(R.id.home_fragment_layout)
            showSnakbar(this, msg, viewLayout)
        }
    }


}
