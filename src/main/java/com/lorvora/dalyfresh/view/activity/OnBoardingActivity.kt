/*
 * Shows a three-page onboarding pager with a thin-worm page indicator, then opens HomeActivity
 * when the adapter reports a click. The activity passes itself to OnBoardingAdapter as the click
 * listener, so onClick is the way out of this screen. onClick finishes the screen and records that
 * onboarding was shown. The lifecycle hooks store "resume" or "pause" as the application mode.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.listener.OnRecycleItemClick
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.PreferencesHelper
import com.lorvora.dalyfresh.view.adapter.OnBoardingAdapter
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

class OnBoardingActivity : AppCompatActivity(), OnRecycleItemClick {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        init()
    }

    override fun onResume() {
        super.onResume()
        val prefs = getPref(this)
        prefs.applicationMode = "resume"
    }

    private fun init() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.onboarding_bg)

        // The count is fixed at 3 rather than read from the adapter, so it has to match the number
        // of pages OnBoardingAdapter supplies.
        findViewById<PageIndicatorView>(R.id.pageindicator_view).count = 3
        findViewById<PageIndicatorView>(R.id.pageindicator_view).animationType = AnimationType.THIN_WORM

        val onBoardingAdapter = OnBoardingAdapter(this, this)
        findViewById<ViewPager>(R.id.onboarding_Viewpager).adapter = onBoardingAdapter

    }

    /**
     * pos is ignored, so a click on any page leads home.
     */
    override fun onClick(pos: Int) {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()

        val prefs = getPref(this)
        // This still runs after finish(), because finish() only schedules the activity to close.
        prefs.isOnBoardingDisplayed = true
    }

    override fun onPause() {
        super.onPause()
        val prefs = PreferencesHelper(this)
        prefs.applicationMode = "pause"
    }

}
