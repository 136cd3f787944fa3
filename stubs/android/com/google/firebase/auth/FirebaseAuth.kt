// Stand-in for Firebase Auth phone sign-in: accepts a credential only when its code is the one sent for its verification id.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException

class AuthResult

class FirebaseAuthInvalidCredentialsException(val errorCode: String, message: String) : FirebaseException(message)

class FirebaseAuth private constructor() {

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> =
        if (PhoneAuthProvider.sentCodes[credential.verificationId] == credential.smsCode) {
            Task(null)
        } else {
            Task(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The verification code is invalid."))
        }

    /** This stand-in keeps no session, so there is nothing to clear. */
    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
