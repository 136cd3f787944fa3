/*
 * Logs the extra data of each arriving notification under the tag NotificationReceived, or an
 * empty message when it carries none.
 */
package com.lorvora.dalyfresh.onesignal

import android.util.Log

import com.onesignal.OSNotification
import com.onesignal.OneSignal

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification) {
        Log.d("NotificationReceived", notification.payload.additionalData?.toString() ?: "")
    }
}
