/*
 * Hosts a SubscriptionDetailFragmentCopy inside subscription_framelayout, under the title "My
 * Subscriptions". Both Back and Up lead to a fresh HomeActivity task.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.view.fragment.SubscriptionDetailFragmentCopy

class SubscriptionSummaryDetailActivity : BaseActivity()
{
     override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
          setContentView(R.layout.activity_subscription_summary_detail)
         title = "My Subscriptions"
         supportActionBar?.setDisplayHomeAsUpEnabled(true)
         replaceFragment(SubscriptionDetailFragmentCopy())
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item!=null) {
            if (item.itemId == android.R.id.home) {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun replaceFragment(fragment: Fragment)
    {
        val backStackName: String = fragment.javaClass.simpleName
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Each entry on the back stack is named after the fragment's simple class name.
        fragmentTransaction.addToBackStack(backStackName)
        fragmentTransaction.replace(R.id.subscription_framelayout, fragment)
            .commitAllowingStateLoss()

    }

    override fun onBackPressed()
    {
        // Because super is not called, the fragment back stack is never popped; the current task
        // is cleared and HomeActivity starts, and Up also leads here.
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

    }
}
