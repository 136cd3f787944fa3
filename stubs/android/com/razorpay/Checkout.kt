// Stand-in for Razorpay Checkout: no payment is ever taken; open() answers "Payment cancelled" to the activity's PaymentResultListener.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentID: String?)
    fun onPaymentError(code: Int, response: String?)
}

class Checkout {

    fun setImage(image: Int) {}

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultListener ?: return
        Handler(Looper.getMainLooper()).post { listener.onPaymentError(0, "Payment cancelled") }
    }

    companion object {
        /** This stand-in stores no user data. */
        @JvmStatic
        fun clearUserData(context: Context) {}
    }
}
