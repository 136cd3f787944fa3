/*
 * Routes a tapped push notification by the order_id in its extra data. The id goes on in an intent
 * to the order summary when the stored session is logged in, and to login otherwise.
 */
package com.lorvora.dalyfresh.onesignal

import android.content.Context
import android.content.Intent

import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.view.activity.LoginActivity
import com.lorvora.dalyfresh.view.activity.OrderSummaryActivity
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

/**
 * A tapped notification that names an order opens it, through the login screen for a guest.
 */
class NotificationOpenedHandler(private val context: Context) : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult) {
        // No extra data and a missing order_id key both give an empty id, and the tap then does
        // nothing.
        val orderId = result.notification.payload.additionalData?.optString("order_id") ?: ""
        if (orderId.isEmpty()) return
        val screen = if (getPref(context).isLogin) OrderSummaryActivity::class.java else LoginActivity::class.java
        val intent = Intent(context, screen)
        intent.putExtra("order_id", orderId)
        // The context need not be an Activity, and starting an activity from any other context
        // requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
