// Stand-in for Firebase phone verification: "sends" a random 6-digit code by logging it (tag FirebaseAuth) and keeping it in lastSentCode.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String)

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String?, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    /** The timeout is not used: a sent code stays valid. */
    fun verifyPhoneNumber(
        phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks, forceResendingToken: ForceResendingToken? = null
    ) {
        val verificationId = UUID.randomUUID().toString()
        val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
        sentCodes[verificationId] = code
        lastVerificationId = verificationId
        lastSentCode = code
        Log.i("FirebaseAuth", "Verification code for $phoneNumber: $code")
        /**
         * Only onCodeSent is ever called. Unlike Firebase, no SMS is sent, onVerificationCompleted
         * never fires by auto-retrieval, and onVerificationFailed is never reported.
         */
        Handler(Looper.getMainLooper()).post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    companion object {
        private val instance = PhoneAuthProvider()
        private val random = SecureRandom()
        internal val sentCodes: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

        @JvmStatic
        @Volatile
        var lastSentCode: String? = null
            private set

        @JvmStatic
        @Volatile
        var lastVerificationId: String? = null
            private set

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = instance

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential =
            PhoneAuthCredential(verificationId, smsCode)
    }
}
