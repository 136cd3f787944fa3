/*
 * Initialises the OneSignal push SDK when the process starts, wiring the opened and received
 * handlers, showing pushes that arrive in the foreground as notifications and unsubscribing when
 * notifications are disabled.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.Application

import com.lorvora.dalyfresh.onesignal.NotificationOpenedHandler
import com.lorvora.dalyfresh.onesignal.NotificationReceivedHandler
import com.onesignal.OneSignal

class DailyFreshApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        OneSignal.startInit(this)
            .setNotificationOpenedHandler(NotificationOpenedHandler(this))
            .setNotificationReceivedHandler(NotificationReceivedHandler())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }
}
