package com.lorvora.dalyfresh.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.lorvora.dalyfresh.util.getPref

/**
 * Started at launch; when the user swipes the app away from recents, it marks the app killed.
 */
class OnClearFromRecentService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onTaskRemoved(rootIntent: Intent?) {
        getPref(this).applicationMode = "killed"
        stopSelf()
    }
}
