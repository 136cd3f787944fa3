/*
 * Shows one product passed in through the fragment arguments, using one of two layouts chosen by
 * the SUBSCRIPTION_AVILABLE flag. onCreateView picks the layout. init then reads the product and
 * fills the views from meta_data entries looked up by the key constants. It also sets the starting
 * variation and the prices. Later taps change quantity, switch variation, add the product to a
 * cart kept as JSON in preferences, or start a subscription check. mProduct is shared by all of
 * these and is changed in place: price, variation id, unit and quantity are written into it before
 * it is serialized into the cart.
 */
package com.lorvora.dalyfresh.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.data.model.ProductVariationModel
import com.lorvora.dalyfresh.data.model.SubscriptionModel
import com.lorvora.dalyfresh.data.model.SubscriptionProductModel
import com.lorvora.dalyfresh.data.model.SubscriptionRequestModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.isHtml
import com.lorvora.dalyfresh.view.activity.ARGS_MY_RECIPE
import com.lorvora.dalyfresh.view.activity.ARGS_VIDEO_ID
import com.lorvora.dalyfresh.view.activity.IS_CALLBACK_REQUESTED
import com.lorvora.dalyfresh.view.activity.LOGIN_REQUEST
import com.lorvora.dalyfresh.view.activity.LoginActivity
import com.lorvora.dalyfresh.view.activity.MealKitVideoActivity
import com.lorvora.dalyfresh.view.activity.ProductGridActivity
import com.lorvora.dalyfresh.view.activity.SubscriptionActivity
import com.lorvora.dalyfresh.view.activity.VARIABLE
import com.lorvora.dalyfresh.view.adapter.ProductVariationAdapter
import com.lorvora.dalyfresh.viewmodel.SubscriptionViewModel
import com.lorvora.dalyfresh.viewmodelfactory.SubscriptionModelFactory
import kotlinx.android.synthetic.main.fragment_product_details_subscription.*


/**
 * These string values are what get written and read as keys.
 */
const val ARGS_PRODUCT: String = "product_model"
/**
 * Unlike the keys around it, NONVEG is a value: it is compared with the FOOD_TYPE entry's value to
 * choose the non-veg icon.
 */
const val NONVEG: String = "nonveg"
const val FOOD_TYPE: String = "food_type"
const val PRE_TIME: String = "prep_time"
const val NUTRITION: String = "nutrition"
const val CALORIES: String = "calories"
const val PROTEIN: String = "protein"
const val FAT: String = "fat"
const val CARBS: String = "carbs"
const val SPICY_INDEX: String = "spicy_index"
/**
 * Read as a boolean fragment argument, not as a meta_data key.
 */
const val SUBSCRIPTION_AVILABLE: String = "subscription_available"
const val INGREDIENTS: String = "ingredients"
const val HEALTH_BENEFITS: String = "health_benefits"
/**
 * The value stored under this key is used both in the thumbnail URL and as the video id passed to
 * MealKitVideoActivity.
 */
const val RECIPE_VIDEO_ID: String = "recipe_video_id"

class MealKitProductDetailFragment : Fragment(), View.OnClickListener {
    private lateinit var mViewModel: SubscriptionViewModel
    /**
     * Set only in onCreateView. It decides which layout is inflated and whether init wires up the
     * subscribe button.
     */
    private var subscribeLayoutShow: Boolean = false
    lateinit var mAdapterVariation: ProductVariationAdapter
    /**
     * Holds the same variation objects as mProduct.product_variations, in the same order, so an
     * index from the adapter fits both.
     */
    private lateinit var mListVariation: ArrayList<ProductVariationModel>
    /**
     * Starts at 1. The minus button never takes it below 1.
     */
    var mQuantity = 1
    /**
     * "" means the product has no recipe video, and a tap on the thumbnail then does nothing.
     */
    private var mVideoId = ""
    /**
     * Only a variation's in_stock ever changes this, so a product that is not VARIABLE is always
     * treated as in stock.
     */
    private var mIsInStock = true
    private var isMyRecipe=false

    /**
     * Assigned in init only when arguments exist. The arguments must carry ARGS_PRODUCT, because
     * every later step reads this property.
     */
    lateinit var mProduct: ProductModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed so the toolbar's home button reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        if (arguments != null)
            // A missing key reads as false, so the plain layout is used by default.
            subscribeLayoutShow =arguments!!.getBoolean(SUBSCRIPTION_AVILABLE)
        val view = when {
            subscribeLayoutShow -> {
                inflater.inflate(R.layout.fragment_product_details_subscription, container, false)
            }
            else -> {
                inflater.inflate(R.layout.fragment_product_details, container, false)
            }
        }
        return view
    }

    /**
     * init uses the synthetic view properties, which resolve only after onCreateView has returned
     * the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * A non-empty list of existing subscriptions for this user and product shows a toast. An empty
     * list opens SubscriptionActivity.
     */
    private  fun handleSubscription(subscriptionModel: ArrayList<SubscriptionModel>){
        if(subscriptionModel.size>0){
            Toast.makeText(context!!,"Yor are already subscribed to this product.",Toast.LENGTH_LONG).show()
        }else{
            startActivity(Intent(context!!,SubscriptionActivity::class.java))
        }
    }

    private fun init() {



        mViewModel = ViewModelProviders.of(this, SubscriptionModelFactory(RestClient.makeRestService())).get(
            SubscriptionViewModel::class.java)

        // A null value is ignored. Any list, even an empty one, goes to handleSubscription.
        mViewModel.getSubscriptionLiveList().observe(this, Observer {
            if(it!=null){
                handleSubscription(it)
            }

        })


        (activity as ProductGridActivity).setFilterVisibility(false)
        (activity as ProductGridActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as ProductGridActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)

        if (arguments != null) {
            // getSerializable returns an untyped object, so it is cast back to ProductModel.
            mProduct = arguments!!.getSerializable(ARGS_PRODUCT) as ProductModel
            isMyRecipe=arguments!!.getBoolean(ARGS_MY_RECIPE)
        }

        if (subscribeLayoutShow) {
            // When logged in, the button builds a request from the user_id in the stored user JSON
            // and the product id. It writes the product with the chosen quantity into
            // subscriptionProduct, then asks the ViewModel, whose reply reaches
            // handleSubscription. When not logged in, it opens login instead.
            subscribe_textview.setOnClickListener {

                if (context!!.getPref().isLogin) {
                    // userData is parsed as AdminAuthResponseModel only to take its user_id.
                    val dataModel  = SubscriptionRequestModel(Gson().fromJson(context!!.getPref().userData, AdminAuthResponseModel::class.java).user_id, mProduct.id.toString())

                    // A subscription always starts from a fresh product list
                    context!!.getPref().subscriptionProduct = ""
                    context!!.getPref().subscriptionDetails = ""

                    if (context!!.getPref().subscriptionProduct.isEmpty()) {

                        val listOfProduct: ArrayList<ProductModel> = ArrayList()
                        // The copy stored for a subscription is marked as not a meal-kit product,
                        // while the cart path below marks it as one.
                        mProduct.quantity = mQuantity
                        mProduct.isMealKitProduct = false
                        listOfProduct.add(mProduct)
                        val subscriptionProduct = SubscriptionProductModel(listOfProduct)
                        context!!.getPref()
                            .subscriptionProduct = Gson().toJson(subscriptionProduct)
                    } else {
                        val subscriptionProduct = Gson().fromJson(
                            context!!.getPref().subscriptionProduct,
                            SubscriptionProductModel::class.java
                        )
                        mProduct.isMealKitProduct = false

                        if (mProduct.type == VARIABLE) {
                            val productData =
                                subscriptionProduct.listOfProducts.filter { it.id == mProduct.id && it.variation_id == mProduct.variation_id }
                            if (productData.isNotEmpty()) {
                                productData[0].quantity = productData[0].quantity + mQuantity
                            } else {
                                mProduct.quantity = mQuantity
                                subscriptionProduct.listOfProducts.add(mProduct)
                            }
                        } else {
                            val productData =
                                subscriptionProduct.listOfProducts.filter { it.id == mProduct.id }
                            if (productData.isNotEmpty()) {
                                productData[0].quantity = productData[0].quantity + mQuantity
                            } else {
                                mProduct.quantity = mQuantity
                                subscriptionProduct.listOfProducts.add(mProduct)
                            }
                        }
                        context!!.getPref()
                            .subscriptionProduct = Gson().toJson(subscriptionProduct)

                    }
                    // The request goes out only after the preferences have been written.
                    mViewModel.getSubscription(dataModel)
                }else{
                    val intent= Intent(context!!,LoginActivity::class.java)
                    intent.putExtra(IS_CALLBACK_REQUESTED,true)
                    // is_callback makes LoginActivity finish with a result instead of opening home;
                    // the result is not handled here.
                    startActivityForResult(intent,LOGIN_REQUEST)
                }

            }
        }

        // The first image, if any; without one Glide shows none.
        Glide.with(context!!)
            .load(mProduct.images.firstOrNull()?.src)
            .into(product_imageview)

        // isMyRecipe hides the bottom bar with the quantity and cart controls.
        if(isMyRecipe){
            bottom_action_layout.visibility=View.GONE
        }else{
            bottom_action_layout.visibility=View.VISIBLE
        }
        product_name.text = mProduct.name
        if (mProduct.short_description.isNullOrEmpty()) {
            product_short_description.visibility = View.GONE
        } else {
            product_short_description.visibility = View.VISIBLE
            // From API 24, Html.fromHtml needs a mode flag. Older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                product_short_description.text =
                    Html.fromHtml(mProduct.short_description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                product_short_description.text = Html.fromHtml(mProduct.short_description)
            }
        }

        // Each lookup below filters meta_data by key and uses the first match only. Later entries
        // with the same key are ignored.
        if (mProduct.meta_data != null&&mProduct.meta_data.isNotEmpty()) {
            val healthBenitList = mProduct.meta_data.filter { it.key == HEALTH_BENEFITS }
            if (healthBenitList.isNotEmpty()) {
                health_benefits_textview.text = healthBenitList[0].value
                health_benefits_layout.visibility = View.VISIBLE
            } else {
                health_benefits_layout.visibility = View.GONE
            }
            val nutritionList = mProduct.meta_data.filter { it.key == NUTRITION }
            if (nutritionList.isNotEmpty()) {
                nutrition_textview.text = nutritionList[0].value
                nutrition_layout.visibility = View.VISIBLE
            } else {
                nutrition_layout.visibility = View.GONE
            }
            // Shown here first, then hidden again below if all four values turn out missing or
            // empty.
            attribute_layout.visibility = View.VISIBLE
            val caloriesList = mProduct.meta_data.filter { it.key == CALORIES }

            if (caloriesList.isNotEmpty()) {
                if (caloriesList[0].value.isNullOrEmpty()) {
                    calories_layout.visibility = View.GONE
                    calories_divider_view.visibility = View.GONE
                } else {
                    calories_divider_view.visibility = View.VISIBLE
                    calories_layout.visibility = View.VISIBLE
                    calories_textview.text = caloriesList[0].value
                }
            } else {
                calories_divider_view.visibility = View.GONE
                calories_layout.visibility = View.GONE
            }
            val proteinList = mProduct.meta_data.filter { it.key == PROTEIN }
            if (proteinList.isNotEmpty()) {
                if (proteinList[0].value.isNullOrEmpty()) {
                    protein_layout.visibility = View.GONE
                    proteine_divider_view.visibility = View.GONE
                } else {
                    protein_layout.visibility = View.VISIBLE
                    proteine_divider_view.visibility = View.VISIBLE
                    protein_textview.text = proteinList[0].value
                }
            } else {
                proteine_divider_view.visibility = View.GONE
                protein_layout.visibility = View.GONE
            }
            val carbsList = mProduct.meta_data.filter { it.key == CARBS }
            if (carbsList.isNotEmpty()) {
                if (carbsList[0].value.isNullOrEmpty()) {
                    carb_layout.visibility = View.GONE
                    carb_divider_view.visibility = View.VISIBLE
                } else {
                    carb_layout.visibility = View.VISIBLE
                    carb_divider_view.visibility = View.VISIBLE
                    carbs_textview.text = carbsList[0].value
                }
            } else {
                carb_divider_view.visibility = View.GONE
                carb_layout.visibility = View.GONE
            }
            val fatsList = mProduct.meta_data.filter { it.key == FAT }
            if (fatsList.isNotEmpty()) {
                if (fatsList[0].value.isNullOrEmpty()) {
                    fat_layout.visibility = View.GONE
                } else {
                    fat_layout.visibility = View.VISIBLE
                    fat_textview.text = fatsList[0].value
                }
            } else {
                fat_layout.visibility = View.GONE
            }
            // getOrNull(0)?.value treats a missing entry and an empty value the same. Calories
            // "250" with the other three absent keeps the block visible; all four absent hides it.
            if (caloriesList.getOrNull(0)?.value.isNullOrEmpty() && proteinList.getOrNull(0)?.value.isNullOrEmpty() && carbsList.getOrNull(0)?.value.isNullOrEmpty() && fatsList.getOrNull(0)?.value.isNullOrEmpty()) {
                attribute_layout.visibility = View.GONE
            }
            val ingredientList = mProduct.meta_data.filter { it.key == INGREDIENTS }
            if (ingredientList.isNotEmpty()) {
                ingredients_textview.text = ingredientList[0].value
            } else {
                // With no ingredients entry, the text falls back to the "not available" string
                // instead of staying blank.
                ingredients_textview.text = getString(R.string.na)
            }
            val prepTimeList = mProduct.meta_data.filter { it.key == PRE_TIME }
            if (prepTimeList.isNotEmpty()) {
                preparation_time_textview.visibility = View.VISIBLE
                preparation_time_textview.text = prepTimeList[0].value
            } else {
                preparation_time_textview.visibility = View.GONE
            }

            val foodTypeList = mProduct.meta_data.filter { it.key == FOOD_TYPE }
            if (foodTypeList.isNotEmpty()) {
                veg_indicator_imageview.visibility=View.VISIBLE
                // This is an exact, case-sensitive comparison. Any other value, "Nonveg" included,
                // shows the pure-veg icon.
                if (foodTypeList[0].value == NONVEG) {
                    veg_indicator_imageview.setImageResource(R.drawable.ic_nonveg)
                } else {
                    veg_indicator_imageview.setImageResource(R.drawable.ic_pureveg)
                }
            } else {
                veg_indicator_imageview.visibility=View.GONE
            }
            val videoIdList = mProduct.meta_data.filter { it.key == RECIPE_VIDEO_ID }
            if (videoIdList.isNotEmpty()) {
                mVideoId = videoIdList[0].value
                video_thumnail_layout.visibility = View.VISIBLE
                // Builds a still image address from the video id. If the load fails, Glide shows
                // the unsupported-video drawable set in the options.
                val thumbnailUrl = "https://img.youtube.com/vi/$mVideoId/0.jpg"

                Log.d("test", "thumbnail image -->$thumbnailUrl")
                val defaultOptions =
                    RequestOptions()
                        .error(R.drawable.ic_unsuported_video)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                Glide.with(context!!)
                    .setDefaultRequestOptions(defaultOptions)
                    .load(thumbnailUrl)
                    .into(thumbnail_imageview)
            } else {
                video_thumnail_layout.visibility = View.GONE
            }
        } else {
            video_thumnail_layout.visibility = View.GONE
            health_benefits_layout.visibility = View.GONE
            nutrition_layout.visibility = View.GONE
            attribute_layout.visibility = View.GONE
            veg_indicator_imageview.visibility = View.GONE
        }

        // A null or empty description leaves both the WebView and the text view as the layout sets
        // them. Otherwise isHtml decides which of the two shows it.
        if (!mProduct.description.isNullOrEmpty()) {
            if (mProduct.description.isHtml) {
                description_webview.visibility = View.VISIBLE
                preparation_textview.visibility = View.GONE
                loadWebView()
            } else {
                preparation_textview.visibility = View.VISIBLE
                description_webview.visibility = View.GONE
                preparation_textview.text = mProduct.description
            }
        }

        // For variable products, the first variation is preselected and its price, id, unit and
        // stock are copied into mProduct. Products that are not variable get a fixed variation id
        // and unit instead.
        if (mProduct.type == VARIABLE) {
            variation_layout.visibility = View.VISIBLE
            mListVariation = ArrayList()

            if (mProduct.product_variations != null && mProduct.product_variations.isNotEmpty()) {
                mListVariation.addAll(mProduct.product_variations)
                // This clears the flag on the shared objects. Setting index 0 afterwards is
                // therefore seen by the adapter, which holds the same objects.
                for (variation in mProduct.product_variations) {
                    variation.isSelected = false
                }
                mListVariation[0].isSelected = true
                mProduct.sale_price = mListVariation[0].sale_price
                mProduct.regular_price = mListVariation[0].regular_price
                mProduct.variation_id = mListVariation[0].id.toString()
                mProduct.unit = mListVariation[0].unit
                mIsInStock = mListVariation[0].in_stock

                product_variation_recyclerview.layoutManager = LinearLayoutManager(
                    activity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )


                mAdapterVariation = ProductVariationAdapter(
                    activity!!, mProduct.product_variations,
                    object : OnRecycleItemClick {
                        // pos indexes mListVariation, which holds the same elements in the same
                        // order as the list given to the adapter. The tapped variation's price,
                        // id, unit and stock then replace the product's values, with the same
                        // empty-or-"0" sale price fallback used below.
                        override fun onClick(pos: Int) {
                            mProduct.sale_price = mListVariation[pos].sale_price
                            mProduct.regular_price = mListVariation[pos].regular_price
                            mProduct.variation_id = mListVariation[pos].id.toString()
                            mProduct.unit = mListVariation[pos].unit
                            mIsInStock = mListVariation[pos].in_stock
                            if (mProduct.sale_price.isNullOrEmpty() || mProduct.sale_price == "0") {
                                discard_price_textview.visibility = View.GONE
                                mProduct.sale_price = mProduct.regular_price
                            } else {
                                discard_price_textview.visibility = View.VISIBLE
                            }
                            sale_price_textview.text = mProduct.sale_price
                            discard_price_textview.text = mProduct.regular_price
                            discard_price_textview.paintFlags =
                                discard_price_textview.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
                        }
                    }
                )
                product_variation_recyclerview.adapter = mAdapterVariation
            }
        } else {
            // Cart matching for these products compares only the product id, so "0" just fills the
            // field.
            mProduct.variation_id = "0"
            mProduct.unit = ""
        }

        // An empty or "0" sale price is replaced by the regular price. For example, sale "0" with
        // regular "120" becomes sale "120", shown without a struck-through price.
        if (mProduct.sale_price.isNullOrEmpty()||mProduct.sale_price=="0") {
            discard_price_textview.visibility = View.GONE
            mProduct.sale_price = mProduct.regular_price
        } else {
            discard_price_textview.visibility = View.VISIBLE
        }



        // Runs after the fallback and overrides it. Equal prices, as in "99" and "99", hide the
        // struck-through text, while "80" against "99" shows it.
        if (mProduct.sale_price == mProduct.regular_price) {
            discard_price_textview.visibility = View.GONE
        } else {
            discard_price_textview.visibility = View.VISIBLE
        }

        sale_price_textview.text = mProduct.sale_price
        discard_price_textview.text = mProduct.regular_price
        // Using or keeps the view's existing paint flags and only adds the strike-through.
        discard_price_textview.paintFlags =
            discard_price_textview.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
        product_quantity_textview.text = mQuantity.toString()
        // The product's quantity is set to match the counter shown, which starts at 1.
        mProduct.quantity = mQuantity

        quantity_minus_imageview.setOnClickListener(this)
        quantity_add_imageview.setOnClickListener(this)
        add_to_cart_textview.setOnClickListener(this)
        video_thumnail_layout.setOnClickListener(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebView() {
        val webSettings = description_webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        description_webview.loadDataWithBaseURL(null, mProduct.description, "text/html", "utf-8", null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow acts like the back button. The superclass result is still
        // returned for every item.
        if (item.itemId == android.R.id.home) {
            activity!!.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The plus and minus buttons keep mQuantity and mProduct.quantity in step and refresh the
     * counter on each tap.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.quantity_add_imageview -> {
                mQuantity++
                mProduct.quantity = mQuantity
                product_quantity_textview.text = mQuantity.toString()
            }
            R.id.quantity_minus_imageview -> {
                if (mQuantity != 1) {
                    mQuantity--
                    mProduct.quantity = mQuantity
                }
                product_quantity_textview.text = mQuantity.toString()
            }
            // Out of stock only shows a toast. Otherwise an empty cart preference starts a new
            // cart with this product. A non-empty one is parsed and merged: variable products
            // match on id and variation_id, others on id alone. A match gains mQuantity, so an
            // entry with id 55, variation "7" and quantity 2, plus 3 more of the same, becomes 5.
            // No match appends mProduct. The cart is then saved, a toast shown and the badge
            // refreshed.
            R.id.add_to_cart_textview -> {
                if (mIsInStock) {
                    if (activity!!.getPref().cartProduct.isEmpty()) {
                        val listOfProduct: ArrayList<ProductModel> = ArrayList()
                        mProduct.quantity = mQuantity
                        mProduct.isMealKitProduct = true
                        listOfProduct.add(mProduct)
                        val productModel = CartProductModel(listOfProduct)
                        activity!!.getPref().cartProduct = Gson().toJson(productModel)
                    } else {
                        val cartProductModel = Gson().fromJson(
                            activity!!.getPref().cartProduct,
                            CartProductModel::class.java
                        )

                        if (mProduct.type == VARIABLE) {
                            val matchingProducts = cartProductModel.listOfProduct.filter {
                                it.id == mProduct.id && it.variation_id == mProduct.variation_id
                            }

                            if (matchingProducts.isNotEmpty()) {
                                matchingProducts[0].quantity = matchingProducts[0].quantity + mQuantity
                            } else {
                                mProduct.quantity = mQuantity
                                cartProductModel.listOfProduct.add(mProduct)
                            }
                        } else {
                            val matchingProducts =
                                cartProductModel.listOfProduct.filter { it.id == mProduct.id }
                            if (matchingProducts.isNotEmpty()) {
                                matchingProducts[0].quantity = matchingProducts[0].quantity + mQuantity
                            } else {
                                mProduct.quantity = mQuantity
                                cartProductModel.listOfProduct.add(mProduct)
                            }
                        }
                        // Setting the flag here still reaches a newly appended entry, because that
                        // entry is mProduct itself and is serialized on the next line. An existing
                        // matched entry keeps its own flag.
                        mProduct.isMealKitProduct = true
                        activity!!.getPref().cartProduct = Gson().toJson(cartProductModel)

                    }
                    Toast.makeText(
                        activity!!,
                        getString(R.string.product_added_to_cart),
                        Toast.LENGTH_SHORT
                    ).show()
                    (activity as ProductGridActivity).setBadgeValue()
                } else {
                    Toast.makeText(activity!!,
                        getString(R.string.out_of_stock),
                        Toast.LENGTH_SHORT).show()
                }

            }
            R.id.video_thumnail_layout -> {
                // The video screen opens only when a video id was found in meta_data.
                if (mVideoId.isNotEmpty()) {
                    val intent = Intent(activity!!, MealKitVideoActivity::class.java)
                    intent.putExtra(ARGS_VIDEO_ID, mVideoId)
                    startActivity(intent)
                }
            }
        }

    }
}
