/*
 * Shows either a product detail screen or a product grid in one frame, chosen from the launching
 * intent. An intent with a serialized product opens MealKitProductDetailFragment with that
 * product, a recipe flag and a subscription flag, while any other intent shows ProductGridFragment
 * under the category name. Toolbar buttons open a category picker for a result, the cart and
 * search, and a picked category retitles the toolbar and reloads the grid. Every fragment swap
 * goes on the back stack, and back finishes the activity once one entry is left.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.view.fragment.ARGS_PRODUCT
import com.lorvora.dalyfresh.view.fragment.MealKitProductDetailFragment
import com.lorvora.dalyfresh.view.fragment.ProductGridFragment
import com.lorvora.dalyfresh.view.fragment.SUBSCRIPTION_AVILABLE

/**
 * Request code that onActivityResult matches to know the result came from the category picker.
 */
const val CATEGORY_FILTER_REQUEST = 1000
const val ARGS_CATEGORY_ID = "category_id"
const val ARGS_CATEGORY_NAME = "category_name"
const val ARGS_MY_RECIPE = "is_my_recipe"

class ProductGridActivity : BaseActivity() {
    private lateinit var mFragment: ProductGridFragment
    /**
     * Defaults to "0" and is overwritten from the intent only on the grid path, not when a product
     * is shown.
     */
    var mCategoryId: String = "0"
    var mCategoryName: String = ""
    private var isMyRecipe = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Called on each resume rather than once in onCreate, so it runs again whenever the user
        // returns from another screen.
        setBadgeValue()
    }

    private fun init() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        // mToolbar must be assigned here before the title, the click listeners,
        // setFilterVisibility or onActivityResult read it.
        mToolbar = findViewById(R.id.product_toolbar)
        setSupportActionBar(mToolbar)

        if (intent != null) {

            // Read before the product branch so the flag can be passed into the detail fragment's
            // arguments.
            if (intent.hasExtra(ARGS_MY_RECIPE)) {
                isMyRecipe = intent.getBooleanExtra(ARGS_MY_RECIPE, false)
            }

            if (intent.hasExtra(ARGS_PRODUCT)) {
                val model = intent.getSerializableExtra(ARGS_PRODUCT) as ProductModel
                // A product offers a subscription when its meta data carries a "subscription" entry
                val isInSubscription = when {
                    // A null or empty meta_data list short-circuits to false without filtering.
                    !model.meta_data.isNullOrEmpty() -> model.meta_data.filter { it.key == SUBSCRIPTION }.isNotEmpty()
                    else -> false
                }
                val fragment = MealKitProductDetailFragment()
                val bundle = Bundle()
                bundle.putSerializable(ARGS_PRODUCT, model)
                bundle.putBoolean(ARGS_MY_RECIPE, isMyRecipe)
                bundle.putBoolean(SUBSCRIPTION_AVILABLE, isInSubscription)
                fragment.arguments = bundle
                replaceFragment(fragment)
            } else {
                // Only this path creates mFragment, the grid that onActivityResult later asks to
                // reload.
                mCategoryId = intent.getStringExtra(ARGS_CATEGORY_ID)
                mCategoryName = intent.getStringExtra(ARGS_CATEGORY_NAME)
                mToolbar.findViewById<TextView>(R.id.category_name_textview).text = mCategoryName
                mFragment = ProductGridFragment()
                replaceFragment(mFragment)
            }
        }

        // Opens the category list marked as coming from the sub-category screen, and the chosen
        // category comes back through onActivityResult under CATEGORY_FILTER_REQUEST.
        mToolbar.findViewById<LinearLayout>(R.id.open_category_filter_layout).setOnClickListener {
            val intent = Intent(this, CategotyListActivity::class.java)
            intent.putExtra(ARGS_NAVIGATION_FROM, FRAGMENT_SUB_CATEGORY)
            startActivityForResult(intent, CATEGORY_FILTER_REQUEST)
        }

        mToolbar.findViewById<ImageView>(R.id.bag_imageview).setOnClickListener {
            startActivity(Intent(this, ShoppingCartActivity::class.java))
        }

        mToolbar.findViewById<ImageView>(R.id.search_imageview).setOnClickListener {
            startActivity(Intent(this, ProductSearchActivity::class.java))
        }
    }

    fun replaceFragment(fragment: Fragment) {
        // The fragment's simple class name is the back stack tag, for example
        // "ProductGridFragment".
        val backstackTag = fragment.javaClass.simpleName
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(backstackTag)
        // commitAllowingStateLoss lets the replace run even after the activity state has been
        // saved, at the cost of losing the change if the activity is later restored.
        transaction.replace(R.id.product_framelayout, fragment).commitAllowingStateLoss()
    }

    /**
     * The category filter and the search icon always follow the same flag together.
     */
    fun setFilterVisibility(value: Boolean) {
        if (value) {
            mToolbar.findViewById<LinearLayout>(R.id.open_category_filter_layout).visibility = View.VISIBLE
            mToolbar.findViewById<ImageView>(R.id.search_imageview).visibility = View.VISIBLE
        } else {
            mToolbar.findViewById<LinearLayout>(R.id.open_category_filter_layout).visibility = View.GONE
            mToolbar.findViewById<ImageView>(R.id.search_imageview).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Each replaceFragment call adds one entry, so a count of 1 means only the first fragment
        // is showing, and back then finishes instead of popping to an empty frame.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CATEGORY_FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            // The picker returns the id as an Int, which is turned into a String for
            // refreshProductList, so 42 becomes "42".
            val id = data!!.getIntExtra(ARGS_CATEGORY_ID, 0)
            val name = data.getStringExtra(ARGS_CATEGORY_NAME)
            mToolbar.findViewById<TextView>(R.id.category_name_textview).text = name
            mFragment.refreshProductList(id.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // Records "pause" as the application mode each time the screen leaves the foreground.
        PreferencesHelper(this).applicationMode = "pause"
    }
}
