// Stand-in for the YouTube Android Player API: the view initialises at once and its player records the video id and fullscreen flag instead of playing.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

open class YouTubeBaseActivity : Activity()

interface YouTubePlayer {
    fun loadVideo(videoId: String)
    fun setFullscreen(fullscreen: Boolean)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, errorReason: YouTubeInitializationResult?)
    }
}

enum class YouTubeInitializationResult(val isUserRecoverableError: Boolean) {
    SUCCESS(false), INTERNAL_ERROR(false), SERVICE_MISSING(true);

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage(name).setPositiveButton(android.R.string.ok, null).create()
}

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {

    /** The id last passed to loadVideo, and the last fullscreen flag set. */
    var loadedVideoId: String? = null
        private set
    var isFullscreen: Boolean = false
        private set

    private val label = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }

    init {
        setBackgroundColor(Color.BLACK)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private val player = object : YouTubePlayer {
        override fun loadVideo(videoId: String) {
            loadedVideoId = videoId
            label.text = "Video: $videoId"
        }

        override fun setFullscreen(fullscreen: Boolean) {
            isFullscreen = fullscreen
        }
    }

    /**
     * developerKey is ignored and success is always posted with wasRestored false, unlike the
     * YouTube API, which connects to the YouTube service and can report onInitializationFailure.
     */
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationSuccess(this, player, false) }
    }
}
