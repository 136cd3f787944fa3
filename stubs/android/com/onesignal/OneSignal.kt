// Stand-in for the OneSignal 3.x push SDK: keeps the registered handlers and sent tags; openNotification/receiveNotification deliver a push as the service would.
package com.onesignal

import android.content.Context
import org.json.JSONObject

class OSNotificationPayload(@JvmField val additionalData: JSONObject?)

class OSNotification(@JvmField val payload: OSNotificationPayload)

class OSNotificationOpenResult(@JvmField val notification: OSNotification)

object OneSignal {

    enum class OSInFocusDisplayOption { None, InAppAlert, Notification }

    interface NotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenResult)
    }

    interface NotificationReceivedHandler {
        fun notificationReceived(notification: OSNotification)
    }

    class Builder internal constructor() {
        private var openedHandler: NotificationOpenedHandler? = null
        private var receivedHandler: NotificationReceivedHandler? = null

        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler) = apply { openedHandler = handler }
        fun setNotificationReceivedHandler(handler: NotificationReceivedHandler) = apply { receivedHandler = handler }
        // This stand-in shows nothing on screen and has no subscription, so these two settings have no effect.
        fun inFocusDisplaying(option: OSInFocusDisplayOption) = this
        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = this

        fun init() {
            notificationOpenedHandler = openedHandler
            notificationReceivedHandler = receivedHandler
        }
    }

    @JvmStatic var notificationOpenedHandler: NotificationOpenedHandler? = null
        private set
    @JvmStatic var notificationReceivedHandler: NotificationReceivedHandler? = null
        private set

    private val sentTags = LinkedHashMap<String, String>()

    /** The tags sent so far, as the service would hold them for this device. */
    @JvmStatic val tags: Map<String, String> get() = synchronized(sentTags) { LinkedHashMap(sentTags) }

    @JvmStatic fun startInit(context: Context): Builder = Builder()

    /** This stand-in posts no system notifications, so there is nothing to clear. */
    @JvmStatic fun clearOneSignalNotifications() {}

    @JvmStatic fun sendTag(key: String, value: String) {
        synchronized(sentTags) { sentTags[key] = value }
    }

    /** Hands a received push with this data to the registered received handler. */
    @JvmStatic fun receiveNotification(additionalData: JSONObject?) {
        notificationReceivedHandler?.notificationReceived(OSNotification(OSNotificationPayload(additionalData)))
    }

    /** Hands a tapped push with this data to the registered opened handler. */
    @JvmStatic fun openNotification(additionalData: JSONObject?) {
        notificationOpenedHandler?.notificationOpened(
            OSNotificationOpenResult(OSNotification(OSNotificationPayload(additionalData))))
    }
}
