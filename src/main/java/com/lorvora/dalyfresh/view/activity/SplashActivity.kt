/*
 * Shows the splash layout, clears OneSignal notifications, starts OnClearFromRecentService and
 * stores a Base64 form of a fixed key string as the admin token. After three seconds it opens
 * onboarding, or the home screen once onboarding has been shown.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.services.OnClearFromRecentService
import com.lorvora.dalyfresh.util.getPref
import com.onesignal.OneSignal
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

const val SPLASH_DISPLAY_LENGTH = 3000L

class SplashActivity : AppCompatActivity() {
    /**
     * A Handler made without a Looper binds to the creating thread, the main thread here, so the
     * launch runs on it.
     */
    private val mHandler = Handler()
    private val mLaunchRunnable = Runnable { launchNextActivity() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        OneSignal.clearOneSignalNotifications()
        val  intent = Intent(baseContext, OnClearFromRecentService::class.java)
        startService(intent)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        try {
            val charset: Charset = Charset.forName("UTF-8")
            val key = "CONSUMER_KEY_PLACEHOLDER:CONSUMER_SECRET_PLACEHOLDER"
            // NO_WRAP keeps the encoded text on one line without line breaks.
            val base64 = Base64.encodeToString(key.toByteArray(charset), Base64.NO_WRAP).trim()
            // The cart screen later passes this token to getAllPromoCode.
            getPref(this).adminToken = base64

        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
        }


        mHandler.postDelayed(mLaunchRunnable, SPLASH_DISPLAY_LENGTH)
    }

    override fun onDestroy() {
        // A splash left before the delay ran opens nothing.
        mHandler.removeCallbacks(mLaunchRunnable)
        super.onDestroy()
    }

    private fun launchNextActivity() {
        // The splash finishes on both paths, so back does not return to it.
        if (getPref(this).isOnBoardingDisplayed) {
            this.startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            this.startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
        }
    }
}
