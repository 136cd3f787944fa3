/*
 * Plays one YouTube video whose ID comes in the launching intent, or shows an unsupported-file
 * message when that ID is empty. onCreate inflates the layout and calls init, which starts player
 * setup and reads the ID. The player library then calls back onInitializationSuccess or
 * onInitializationFailure. The player kept on success is used later to leave fullscreen when the
 * device turns back to portrait. onResume and onPause store "resume" or "pause" as the application
 * mode in preferences.
 */
package com.lorvora.dalyfresh.view.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.PreferencesHelper

/**
 * Intent extra key under which callers pass the video ID that init reads.
 */
const val ARGS_VIDEO_ID = "video_id"

class MealKitVideoActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * True only after a fresh, non-restored successful initialization; a restored player sets it
     * false.
     */
    private var mIsYoutubeInitialize: Boolean = false
    /**
     * Request code handed to the recovery error dialog.
     */
    private val RECOVERY_REQUEST = 1
    private lateinit var mYouTubePlayer: YouTubePlayer
    /**
     * Must be assigned before onInitializationSuccess reads it, or accessing this lateinit
     * property throws.
     */
    lateinit var mVideoId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mealkit_detail)
        init()
    }

    override fun onResume() {
        super.onResume()
        val prefs = getPref(this)
        prefs.applicationMode = "resume"
    }

    private fun init() {
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_player)
        // This activity is passed as the listener, so it receives the setup result through its two
        // callbacks.
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this)
        if (intent != null) {
            mVideoId = intent!!.getStringExtra(ARGS_VIDEO_ID)
        }
    }

    /**
     * The home/up item triggers back navigation, but the call still falls through to super and
     * returns its result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        // A restored player keeps its earlier state, so no new video is loaded.
        if (!wasRestored) {
            mIsYoutubeInitialize = true
            mYouTubePlayer = player!!
            // An empty ID hides the player and shows the unsupported-file text instead of loading
            // anything.
            if (mVideoId.isNotEmpty()){
                findViewById<YouTubePlayerView>(R.id.youtube_player).visibility = View.VISIBLE
                findViewById<TextView>(R.id.unsupported_file_textview).visibility = View.GONE
                mYouTubePlayer.loadVideo(mVideoId)
            } else {
                findViewById<YouTubePlayerView>(R.id.youtube_player).visibility = View.GONE
                findViewById<TextView>(R.id.unsupported_file_textview).visibility = View.VISIBLE
            }
        } else {
            mIsYoutubeInitialize = false
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {
        // Recoverable errors show the library's own dialog; any other reason is formatted into the
        // player_error string and shown as a long toast.
        if (errorReason!!.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            val errorMessage = String.format(getString(R.string.player_error), errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The isInitialized check prevents an exception when rotation happens before a successful
        // setup or after a failed one.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && this::mYouTubePlayer.isInitialized)
            mYouTubePlayer.setFullscreen(false)
    }

    override fun onPause() {
        super.onPause()
        val prefs = PreferencesHelper(this)
        prefs.applicationMode = "pause"
    }
}
