/*
 * Hosts the navigation drawer and swaps the main fragments in one container. replaceFragment
 * pushes every fragment onto the back stack, and drawer items pop the whole stack first so the
 * chosen fragment becomes the only entry, which onBackPressed's double-press exit relies on. Items
 * that need an account launch LoginActivity for a result with their own request code, and
 * onActivityResult opens the matching fragment after a successful login. Toolbar actions open
 * category filtering, cart and search; onResume refreshes the badge, header name and sign-in title
 * from preferences.
 */
package com.lorvora.dalyfresh.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.util.pref
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.fragment.HomeFragment
import com.lorvora.dalyfresh.view.fragment.MyContactUsFragment
import com.lorvora.dalyfresh.view.fragment.MyOrderFragment
import com.lorvora.dalyfresh.view.fragment.MyRecipeFragment
import com.lorvora.dalyfresh.view.fragment.MySubscriptionFragment
import com.lorvora.dalyfresh.view.fragment.ProfileFragment
import org.jetbrains.anko.alert
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor


/**
 * Menu positions, not item ids, because they are passed to menu.getItem.
 */
const val LOGOUT_INDEX = 6
const val HOME_INDEX = 0
const val LOGIN_REQUEST_FOR_PROFILE = 201
const val LOGIN_REQUEST_FOR_MY_ORDER = 202
const val LOGIN_REQUEST_FOR_HOME = 203
const val LOGIN_REQUEST_FOR_MY_RECIPE = 204
/**
 * Tag key sent to OneSignal with the user's id after login.
 */
const val USER_ID = "user_id"
/**
 * Values of ARGS_NAVIGATION_FROM: the first puts CategotyListActivity in category mode; both are
 * also passed to CategoryFilterAdapter.
 */
const val FRAGMENT_CATEGORY = "category"
const val FRAGMENT_SUB_CATEGORY = "sub_category"

class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var mToggle: ActionBarDrawerToggle
    lateinit var mToolbar: Toolbar
    private lateinit var mNavView: NavigationView
    lateinit var mNavUserNameTextview: TextView
    /**
     * Set by the first back press at the root and reset by a handler 2000 ms later.
     */
    var mDoubleClickToExit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        init()
    }

    override fun onResume() {
        super.onResume()
        pref.applicationMode = "resume"
        // Refreshed on every resume so cart edits and logins made on other screens show on return.
        setBadgeValue()
        setNavigationTitle()
        if (pref.isLogin){
            // LOGOUT_INDEX must stay the login/logout entry, because only its title is switched here.
            mNavView.menu.getItem(LOGOUT_INDEX).title = getString(R.string.menu_logout)
        }else{
            mNavView.menu.getItem(LOGOUT_INDEX).title = getString(R.string.sign_in)
        }
    }

    private fun init() {

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        mNavView = findViewById(R.id.nav_view)
        // Ties the drawer to the toolbar's navigation icon; syncState makes the icon match the
        // drawer's state.
        mToggle = ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawerLayout.addDrawerListener(mToggle)
        mToggle.syncState()

        mNavView.setNavigationItemSelectedListener(this)
        mNavView.setCheckedItem(R.id.nav_home)
        // Header 0 is the drawer header holding the user name.
        mNavUserNameTextview = mNavView.getHeaderView(0).find(R.id.nav_title_name_textview)

        // The first fragment is pushed too, which gives the root a back-stack count of 1.
        replaceFragment(HomeFragment())

        mToolbar.find<LinearLayout>(R.id.open_category_filter_layout).setOnClickListener {
            // The chosen category comes back in onActivityResult and is passed on to the current
            // fragment.
            startActivityForResult(intentFor<CategotyListActivity>(ARGS_NAVIGATION_FROM to FRAGMENT_CATEGORY), CATEGORY_FILTER_REQUEST)
        }

        mToolbar.find<ImageView>(R.id.bag_imageview).setOnClickListener {
            startActivity(intentFor<ShoppingCartActivity>())
        }

        mToolbar.find<ImageView>(R.id.search_imageview).setOnClickListener {
            startActivity(intentFor<ProductSearchActivity>())
        }
    }

    @SuppressLint("SetTextI18n")
    fun setCategotyFilterName(catName: String) {
        mToolbar.find<TextView>(R.id.category_name_textview).text = catName
    }

    fun setNavigationTitle() {
        // Guards calls made before init; empty userData shows the guest greeting, otherwise the
        // display name from the stored JSON.
        if (::mNavUserNameTextview.isInitialized) {
            if (pref.userData.isNotEmpty()) {
                val userData: AdminAuthResponseModel = Gson().fromJson(pref.userData, AdminAuthResponseModel::class.java)
                mNavUserNameTextview.text = userData.user_display_name
            } else {
                mNavUserNameTextview.text = getString(R.string.hello_guest)
            }
        }
    }

    fun replaceFragment(fragment: Fragment) {
        val backStateName = fragment.javaClass.simpleName
        // Each entry is named after the fragment class; commitAllowingStateLoss lets this run
        // after state is saved, such as from onActivityResult, at the cost that the change may be
        // lost if the activity is recreated.
        supportFragmentManager.beginTransaction()
                .addToBackStack(backStateName)
                .replace(R.id.home_framelayout, fragment)
                .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val mDrawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            // A count of 1 means only the root fragment is left: the first press warns, a second
            // press within 2000 ms records "killed" and finishes, and deeper stacks pop normally.
            if (supportFragmentManager.backStackEntryCount == 1) {
                if (mDoubleClickToExit) {
                    PreferencesHelper(this).applicationMode = "killed"
                    finish()
                    return
                }
                this.mDoubleClickToExit = true
                showSnakbar(getString(R.string.press_back_again_to_exit), find<RelativeLayout>(R.id.home_layout))
                Handler().postDelayed({
                    mDoubleClickToExit = false
                }, 2000)
            }else {
                super.onBackPressed()
            }
        }
    }

    fun setFilterVisibility(value: Boolean) {
        if (value) {
            mToolbar.find<LinearLayout>(R.id.open_category_filter_layout).visibility = View.VISIBLE
        } else {
            mToolbar.find<LinearLayout>(R.id.open_category_filter_layout).visibility = View.GONE
        }
    }

    /**
     * Same sum as BaseActivity.setBadgeValue; an empty cart leaves the old count shown.
     */
    fun setBadgeValue() {
        var badgeCount = 0
        if (pref.cartProduct.isNotEmpty()) {
            if (::mToolbar.isInitialized) {
                val cartModel: CartProductModel = Gson().fromJson(pref.cartProduct, CartProductModel::class.java)
                cartModel.listOfProduct.forEach {
                    badgeCount += it.quantity
                }
                mToolbar.find<TextView>(R.id.cart_badge_count_textview).text = badgeCount.toString()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The current fragment is checked so reselecting the visible screen keeps its state.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.home_framelayout)
        when (item.itemId) {
            R.id.nav_home -> {
                if (currentFragment !is HomeFragment) {
                    // Popping with a null name and the inclusive flag removes every entry before
                    // the new fragment is pushed.
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    replaceFragment(HomeFragment())
                }
            }
            R.id.nav_logout -> {
                // Signed in: confirm logout; otherwise open sign-in, whose success only re-checks
                // the home item.
                if (pref.isLogin) {
                    logOutUser()
                } else {
                    startActivityForResult(intentFor<LoginActivity>(IS_CALLBACK_REQUESTED to true), LOGIN_REQUEST_FOR_HOME)
                }
            }
            R.id.nav_my_order -> {
                if (pref.isLogin) {
                    if (currentFragment !is MyOrderFragment) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        replaceFragment(MyOrderFragment())
                    }
                }else{
                    // On success code 202 reopens the orders screen.
                    startActivityForResult(intentFor<LoginActivity>(IS_CALLBACK_REQUESTED to true), LOGIN_REQUEST_FOR_MY_ORDER)
                }
            }
            R.id.nav_my_subscription -> {
                if (pref.isLogin) {
                    if (currentFragment !is MySubscriptionFragment) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        replaceFragment(MySubscriptionFragment())
                    }
                }else{
                    // On success code 205 opens the subscriptions.
                    startActivityForResult(intentFor<LoginActivity>(IS_CALLBACK_REQUESTED to true), 205)
                }
            }
            // The contact screen is the one item that needs no login check.
            R.id.nav_my_contact_us -> {
                if (currentFragment !is MyContactUsFragment) {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    replaceFragment(MyContactUsFragment())
                }
            }
            R.id.nav_my_profile -> {
                if (pref.isLogin) {
                    if (currentFragment !is ProfileFragment) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        replaceFragment(ProfileFragment())
                    }
                }else{
                    startActivityForResult(intentFor<LoginActivity>(IS_CALLBACK_REQUESTED to true), LOGIN_REQUEST_FOR_PROFILE)
                }

            }
            R.id.nav_my_recipe -> {
                if (pref.isLogin) {
                    if (currentFragment !is MyRecipeFragment) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        replaceFragment(MyRecipeFragment())
                    }
                }else{
                    startActivityForResult(intentFor<LoginActivity>(IS_CALLBACK_REQUESTED to true), LOGIN_REQUEST_FOR_MY_RECIPE)
                }
            }
        }
        val mDrawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        // The drawer closes after every item, and returning true shows the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * On confirm signs out of Firebase, clears the login flag, cart and user data, then starts
     * LoginActivity in a new cleared task so no earlier screen remains. Coupon, subscription and
     * other cached values are left as they are.
     */
    private fun logOutUser() {
        alert(getString(R.string.logout_confirmation_msg)){
            positiveButton(android.R.string.yes){
                FirebaseAuth.getInstance().signOut()
                pref.isLogin = false
                pref.cartProduct = ""
                pref.userData = ""
                val login = Intent(this@HomeActivity, LoginActivity::class.java)
                login.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(login)
                finish()
            }
            negativeButton(android.R.string.no){ dialog ->
                dialog.dismiss()
            }
        }.show()
    }

    // Request codes: 201 profile, 202 orders, 203 sign-in, 204 recipes, 205 subscriptions, 1000 category filter
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if(resultCode == RESULT_OK){
            when(requestCode){
                LOGIN_REQUEST_FOR_PROFILE -> {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    replaceFragment(ProfileFragment())
                }
                LOGIN_REQUEST_FOR_MY_ORDER -> {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    replaceFragment(MyOrderFragment())
                }
                LOGIN_REQUEST_FOR_MY_RECIPE -> {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    replaceFragment(MyRecipeFragment())
                }
                205 -> {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    replaceFragment(MySubscriptionFragment())
                }
                LOGIN_REQUEST_FOR_HOME -> {
                    mNavView.menu.getItem(HOME_INDEX).isChecked = true
                }
                CATEGORY_FILTER_REQUEST ->{
                    val currentFragment = supportFragmentManager.findFragmentById(R.id.home_framelayout)
                    // CategotyListActivity sets data on both of its RESULT_OK paths, which this
                    // relies on; its product-grid path finishes without a result and never reaches
                    // here.
                    data!!.getIntExtra(ARGS_CATEGORY_ID,0)
                    val categoryName = data.getStringExtra(ARGS_CATEGORY_NAME)
                    mToolbar.find<TextView>(R.id.category_name_textview).text = categoryName
                    // The current fragment receives the same request code and data to apply the
                    // filter, and must exist.
                    currentFragment!!.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        PreferencesHelper(this).applicationMode = "pause"
    }
}
