/*
 * Signs a customer in by phone number: the number is looked up on the server, and only an existing
 * account gets a Firebase one-time code, which six single-digit fields collect. The flow runs
 * isUserExist, then handleUserInfo builds mUserData from the matched account and requests the
 * code; onCodeSent stores the verification id and shows the code overlay; the submit button builds
 * a credential and signInWithPhoneAuthCredential saves the user and login flag before
 * launchMainActivity picks the next screen. That choice depends on the order id and is_callback
 * extras.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson
import com.lorvora.dalyfresh.R
import com.lorvora.dalyfresh.data.model.AdminAuthRequest
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.SignUpResponseModel
import com.lorvora.dalyfresh.data.model.UserExistModel
import com.lorvora.dalyfresh.data.network.RestClient
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.util.hideKeyboard
import com.lorvora.dalyfresh.util.showSnakbar
import com.lorvora.dalyfresh.view.customview.GenericTextWatcher
import com.lorvora.dalyfresh.viewmodel.SignUpViewModel
import com.lorvora.dalyfresh.viewmodelfactory.SignUpModelFactory
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit


/**
 * Boolean extra; when true, a successful sign-in or sign-up returns RESULT_OK to the caller
 * instead of opening HomeActivity.
 */
const val IS_CALLBACK_REQUESTED = "is_callback"

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mAuth: FirebaseAuth
    private lateinit var mViewModel: SignUpViewModel
    private lateinit var mUserData: AdminAuthResponseModel

    private lateinit var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * Set only by onCodeSent, so resend does nothing until a code has been sent once.
     */
    private lateinit var mResendToken: PhoneAuthProvider.ForceResendingToken
    private var isCallBackRequestd: Boolean = false
    /**
     * Verification id from onCodeSent, needed to turn the typed code into a credential.
     */
    private var mStoredVerificationId: String = ""
    /**
     * Filled from an "order_id" extra; when non-empty, sign-in ends in OrderSummaryActivity.
     */
    private var mOrderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()
    }

    private fun init() {
        if (intent != null && intent.hasExtra("order_id")) {
            mOrderId = intent.getStringExtra("order_id")
        }
        mAuth = FirebaseAuth.getInstance()
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        if (intent.hasExtra(IS_CALLBACK_REQUESTED)) {
            isCallBackRequestd = intent.getBooleanExtra(IS_CALLBACK_REQUESTED, false)
        }

        mViewModel = ViewModelProviders.of(this, SignUpModelFactory(RestClient.makeRestService())).get(SignUpViewModel::class.java)
        progressBar.setImageResource(R.drawable.ic_loading)
        mViewModel.adminAuthLiveData.observe(this, Observer { if (it != null) handleAuthResponse(it) })
        mViewModel.userExistInfo.observe(this, Observer { if (it != null) handleUserInfo(it) })
        sign_up_textview.setOnClickListener(this)
        sign_in_textview.setOnClickListener(this)

        mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Left empty, so sign-in happens only when the user submits the code.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {

            }

            // Every failure type hides the overlay and shows the exception's own message.
            override fun onVerificationFailed(e: FirebaseException) {
                layout_loading.visibility = View.GONE
                if (e is FirebaseAuthInvalidCredentialsException) {
                    showSnakbar(this@LoginActivity, e.localizedMessage, sign_in_root_layout)
                } else if (e is FirebaseTooManyRequestsException) {
                    showSnakbar(this@LoginActivity, e.localizedMessage, sign_in_root_layout)
                } else {
                    showSnakbar(this@LoginActivity, e.localizedMessage, sign_in_root_layout)
                }
            }

            override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken) {
                layout_loading.visibility = View.GONE
                // A null id becomes the string "null" through toString.
                mStoredVerificationId = verificationId.toString()
                mResendToken = token
                showOtpLayout()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.sign_in_textview -> {
                hideKeyboard(this, sign_in_textview)
                // Only a ten-character number passes; the existence check runs first, and the code
                // is requested from handleUserInfo.
                if (isDataValid()) {
                    layout_loading.visibility = View.VISIBLE
                    /* Call SIgn In*/
                    mViewModel.isUserExist(getPref(this).adminToken, mobile_number_edittext.text.toString())
                }
            }
            R.id.sign_up_textview -> {
                launchSignUpActivity()
            }
        }
    }

    private fun handleUserInfo(response: UserExistModel) {

        // The typed number must equal a username exactly and the first match is used; the overlay
        // stays up while the code is sent and is hidden by onCodeSent or onVerificationFailed.
        if (response.status) {
            if (response.listOfUsers != null) {
                val userSelected: List<SignUpResponseModel> = response.listOfUsers.filter { it.username == mobile_number_edittext.text.toString() }
                if (userSelected.isEmpty()) {
                    layout_loading.visibility = View.GONE
                    showSnakbar(this, getString(R.string.user_does_exist_error), sign_in_root_layout)
                } else {
                    val userData = userSelected[0]
                    // Billing must be non-null; the name is "first last", the email fills two
                    // fields, and the numeric id becomes user_id, which other screens parse with
                    // toInt.
                    mUserData = AdminAuthResponseModel(true, "", userData.email, userData.email,
                            "${userData.billing!!.first_name} ${userData.billing.last_name}", userData.id.toString(),"")
                    requestToOTP()
                }
            }
        } else {
            showSnakbar(this, response.message, sign_in_root_layout)
        }
    }

    private fun requestToOTP() {
        // The typed number is sent with the prefix as shown; the SDK times out after 60 seconds
        // and its callbacks are bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91 " + mobile_number_edittext.text.toString(), // Phone number to verify
                60, // Timeout duration
                TimeUnit.SECONDS, // Unit of timeout
                this@LoginActivity,// Activity (for callback binding)
                mCallbacks)
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // On success the digits are cleared, the overlay hidden, the user JSON and login flag
        // saved and the OneSignal tag set before navigating; an invalid code gets its own message.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        otp_first_digit_editetxt.setText("")
                        otp_second_digit_editetxt.setText("")
                        otp_third_digit_editetxt.setText("")
                        otp_fourth_digit_editetxt.setText("")
                        otp_fifth_digit_editetxt.setText("")
                        otp_sixth_digit_editetxt.setText("")
                        otp_view.visibility = View.GONE
                        // Must be written before launchMainActivity, because the next screens
                        // parse it.
                        getPref(this).userData = Gson().toJson(mUserData)
                        getPref(this).isLogin = true
                        OneSignal.sendTag(USER_ID, mUserData.user_id)
                        launchMainActivity()
                    } else {
                        layout_loading.visibility = View.GONE
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            showSnakbar(this, getString(R.string.invalid_otp), sign_in_root_layout)
                        } else {
                            showSnakbar(this, task.exception?.localizedMessage, sign_in_root_layout)
                        }
                    }
                }
    }

    private fun launchMainActivity() {
        // An order id wins; otherwise callback mode returns RESULT_OK and finishes; otherwise
        // HomeActivity starts as the root of a new cleared task, which also removes this screen.
        if (mOrderId.isEmpty()) {
            if (isCallBackRequestd) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                val intent = Intent(this, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

        } else {
            val intent = Intent(this, OrderSummaryActivity::class.java)
            intent.putExtra("order_id", mOrderId)
            startActivity(intent)
            finish()
        }
    }

    private fun getAuth(request: AdminAuthRequest) {
        layout_loading.visibility = View.VISIBLE
        mViewModel.getAdminAuthToken(request)
    }

    /**
     * Saves the response as user data and marks the user signed in when status is true; otherwise
     * shows the invalid-user message.
     */
    private fun handleAuthResponse(response: AdminAuthResponseModel) {
        layout_loading.visibility = View.GONE
        if (response.status) {
            getPref(this).userData = Gson().toJson(response)
            getPref(this).isLogin = true
            launchMainActivity()
        } else {
            showSnakbar(this, getString(R.string.invalid_user), sign_in_root_layout)
        }
    }

    private fun isDataValid(): Boolean {
        // Length only, exactly ten characters; which characters can be typed depends on the
        // layout.
        if (mobile_number_edittext.text.toString().length != 10) {
            mobile_number_edittext.error = getString(R.string.valid_mobile_error)
            return false
        }
        return true
    }

    /**
     * Each watcher gets its field, the next field and the previous field; the last field passes
     * itself as next and the first passes itself as previous.
     */
    private fun showOtpLayout() {
        otp_view.visibility = View.VISIBLE
        otp_first_digit_editetxt.requestFocus()
        otp_first_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_first_digit_editetxt, otp_second_digit_editetxt, otp_first_digit_editetxt))
        otp_second_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_second_digit_editetxt, otp_third_digit_editetxt, otp_first_digit_editetxt))
        otp_third_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_third_digit_editetxt, otp_fourth_digit_editetxt, otp_second_digit_editetxt))
        otp_fourth_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_fourth_digit_editetxt, otp_fifth_digit_editetxt, otp_third_digit_editetxt))
        otp_fifth_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_fifth_digit_editetxt, otp_sixth_digit_editetxt, otp_fourth_digit_editetxt))
        otp_sixth_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_sixth_digit_editetxt, otp_sixth_digit_editetxt, otp_fifth_digit_editetxt))

        resend_otp_textview.setOnClickListener {
            /* Resend OTP */
            if (::mResendToken.isInitialized) {
                otp_first_digit_editetxt.setText("")
                otp_second_digit_editetxt.setText("")
                otp_third_digit_editetxt.setText("")
                otp_fourth_digit_editetxt.setText("")
                otp_fifth_digit_editetxt.setText("")
                otp_sixth_digit_editetxt.setText("")
                layout_loading.visibility = View.VISIBLE
                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                        "+91 " + mobile_number_edittext.text.toString(), // Phone number to verify
                        60, // Timeout duration
                        TimeUnit.SECONDS, // Unit of timeout
                        this@LoginActivity,// Activity (for callback binding)
                        mCallbacks,// OnVerificationStateChangedCallbacks
                        mResendToken)
            }
        }

        submit_otp_textview.setOnClickListener {
            /* Verify OTP */
            val otp = otp_first_digit_editetxt.text.toString() +
                    otp_second_digit_editetxt.text.toString() + otp_third_digit_editetxt.text.toString() + otp_fourth_digit_editetxt.text.toString() +
                    otp_fifth_digit_editetxt.text.toString() + otp_sixth_digit_editetxt.text

            if (otp.isNotEmpty()) {
                layout_loading.visibility = View.VISIBLE
                // Needs the verification id stored by onCodeSent.
                val credential = PhoneAuthProvider.getCredential(mStoredVerificationId, otp)
                // Sign in with the credential
                signInWithPhoneAuthCredential(credential)
            } else
                showSnakbar(this@LoginActivity, getString(R.string.enter_valid_otp), sign_in_root_layout)
        }

        close_otp_imageview.setOnClickListener {
            hideKeyboard(this, sign_in_root_layout)
            otp_view.visibility = View.GONE
            otp_first_digit_editetxt.setText("")
            otp_second_digit_editetxt.setText("")
            otp_third_digit_editetxt.setText("")
            otp_fourth_digit_editetxt.setText("")
            otp_fifth_digit_editetxt.setText("")
            otp_sixth_digit_editetxt.setText("")
        }

        // Swallow clicks on the OTP overlay
        otp_view.setOnClickListener {}
    }

    /**
     * In callback mode sign-up starts for result with code 201, so a finished sign-up can close
     * this screen too; otherwise it starts normally.
     */
    private fun launchSignUpActivity() {
        val intent = Intent(this, SignUpActivity::class.java)
        if (isCallBackRequestd) {
            intent.putExtra(IS_CALLBACK_REQUESTED, isCallBackRequestd)
            startActivityForResult(intent, 201)
        } else {
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes a successful sign-up straight on to this screen's caller.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }
}
