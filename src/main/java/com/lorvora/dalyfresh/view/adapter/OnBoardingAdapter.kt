/*
 * Serves three fixed onboarding pages to a ViewPager, each inflated from the same layout with a
 * different background image. instantiateItem adds the page to the container and returns the view
 * itself as the page key, which isViewFromObject compares against and destroyItem removes. Only
 * the last page shows its next button, and tapping it reports the page index to the listener.
 */
package com.lorvora.dalyfresh.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.listener.OnRecycleItemClick

class OnBoardingAdapter(val mContext: Context, val listener: OnRecycleItemClick) : PagerAdapter() {
    private var mLayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val mListImages = intArrayOf(R.drawable.bg_first_onboarding, R.drawable.bg_second_onboarding, R.drawable.bg_third_onboarding)

    /**
     * The key cast requires the inflated page root to be a RelativeLayout; any other root type
     * throws ClassCastException.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as RelativeLayout
    }

    override fun getCount(): Int {
        return mListImages.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView: View = mLayoutInflater.inflate(R.layout.list_item_pager, container, false)
        val imageView = itemView.findViewById<ImageView>(R.id.onboarding_imageView)
        val buttonNext = itemView.findViewById<TextView>(R.id.button_next)
        imageView.setImageResource(mListImages[position])
        // With three images, only position 2 matches size - 1 and shows the button.
        when (position) {
            mListImages.size - 1 -> {
                buttonNext.visibility = View.VISIBLE
            }
            else -> {
                buttonNext.visibility = View.GONE
            }
        }
        buttonNext.setOnClickListener {
            listener.onClick(position)
        }
        container.addView(itemView)
        return itemView
    }

}
