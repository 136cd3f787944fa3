/*
 * Signs up a new user with a name and a 10-digit mobile number, confirming the number with a
 * Firebase phone OTP before creating the account. A sign-up click validates the fields and asks
 * SignUpViewModel whether the number is taken. The userExistInfo observer starts the OTP request
 * only when no listed user has that username. Firebase's onCodeSent stores the verification id and
 * resend token and shows the six-digit OTP overlay. A submitted code is turned into a credential
 * and signed in; on success the account is registered through the view model, and registerLiveData
 * saves the login and leaves the screen.
 */
package com.lorvora.dalyfresh.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.LoginBillingModel
import com.lorvora.dalyfresh.data.model.SignUpRequestModel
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
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : AppCompatActivity(), View.OnClickListener {

    // Assigned in init; signInWithPhoneAuthCredential needs it, so it must not run before
    // onCreate.
    private lateinit var mAuth: FirebaseAuth
    // Stays empty until onCodeSent fills it; the submit button pairs it with the typed code to
    // build the credential.
    private var mStoredVerificationId: String = ""
    private lateinit var mCallbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    // Set only by onCodeSent; the resend button does nothing while this is null.
    var mResendToken: PhoneAuthProvider.ForceResendingToken? = null
    private lateinit var mViewModel: SignUpViewModel
    // When true, a successful registration returns RESULT_OK to the caller instead of opening
    // HomeActivity.
    private var isCallBackRequested:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        init()
    }

    private fun init() {
        mAuth = FirebaseAuth.getInstance()
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // The extra is read only if present, so the flag keeps its default of false otherwise.
        if(intent.hasExtra(IS_CALLBACK_REQUESTED)){
            isCallBackRequested = intent.getBooleanExtra(IS_CALLBACK_REQUESTED,false)
        }

        //Initializing view model
        mViewModel = ViewModelProviders.of(
            this,
            SignUpModelFactory(
                RestClient.makeRestService()
            )
        ).get(
            SignUpViewModel::class.java
        )

        progressBar.setImageResource(R.drawable.ic_loading)
        sign_in_textview.setOnClickListener(this)
        sign_up_textview.setOnClickListener(this)

        //observer live data updates
        mViewModel.registerLiveData.observe(this, Observer {
            // Null emissions are skipped, so only real responses reach handleRegisterResponse.
            it?.let {
                handleRegisterResponse(it)
            }
        })

        mViewModel.userExistInfo.observe(this, Observer {
            it?.let {
                handleUserInfo(it)
            }
        })
        // Shared by the first OTP request and every resend, so each failure or sent code is
        // handled in one place.
        mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                Log.d("test", "onverification0---->$credential")
            }

            // All three branches hide the loader and show the exception's localized message the
            // same way.
            override fun onVerificationFailed(e: FirebaseException) {
                layout_loading.visibility = View.GONE
                if (e is FirebaseAuthInvalidCredentialsException) {
                    showSnakbar(
                        this@SignUpActivity,
                        e.localizedMessage,
                        signup_root_layout
                    )
                } else if (e is FirebaseTooManyRequestsException) {
                    showSnakbar(
                        this@SignUpActivity,
                        e.localizedMessage,
                        signup_root_layout
                    )
                } else {
                    showSnakbar(this@SignUpActivity, e.localizedMessage, signup_root_layout)
                }

            }
            override fun onCodeSent(
                verificationId: String?,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                layout_loading.visibility = View.GONE
                // A null verificationId becomes the text "null" here, not an empty string.
                mStoredVerificationId = verificationId.toString()
                mResendToken = token
                // The overlay appears only after a code has actually been sent.
                showOtpLayout()
            }
        }
    }

    // The country code is prefixed to the validated 10 digits, e.g. "9876543210" becomes "+91
    // 9876543210". Firebase waits up to 60 seconds for automatic verification.
    private fun requestToOTP(){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            "+91 " + mobile_edittext.text.toString(),
            60L,
            TimeUnit.SECONDS,
            this,
            mCallbacks
        )
    }

    // Called from onCodeSent, so it runs again after each resend.
    private fun showOtpLayout() {
        otp_view.visibility = View.VISIBLE
        otp_first_digit_editetxt.requestFocus()
        // Each watcher gets its field, the next field and the previous field. The first field
        // passes itself as previous, and the sixth passes itself as next.
        otp_first_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_first_digit_editetxt,otp_second_digit_editetxt,otp_first_digit_editetxt))
        otp_second_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_second_digit_editetxt,otp_third_digit_editetxt,otp_first_digit_editetxt))
        otp_third_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_third_digit_editetxt,otp_fourth_digit_editetxt,otp_second_digit_editetxt))
        otp_fourth_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_fourth_digit_editetxt,otp_fifth_digit_editetxt,otp_third_digit_editetxt))
        otp_fifth_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_fifth_digit_editetxt,otp_sixth_digit_editetxt,otp_fourth_digit_editetxt))
        otp_sixth_digit_editetxt.addTextChangedListener(GenericTextWatcher(otp_sixth_digit_editetxt,otp_sixth_digit_editetxt,otp_fifth_digit_editetxt))

        resend_otp_textview.setOnClickListener(object : View.OnClickListener{
            override  fun onClick(v: View?) {
                // Clears the six fields and shows the loader before resending with the stored
                // token, so the next onCodeSent replaces the verification id and token.
                mResendToken?.let {
                    otp_first_digit_editetxt.setText("")
                    otp_second_digit_editetxt.setText("")
                    otp_third_digit_editetxt.setText("")
                    otp_fourth_digit_editetxt.setText("")
                    otp_fifth_digit_editetxt.setText("")
                    otp_sixth_digit_editetxt.setText("")
                    layout_loading.visibility = View.VISIBLE
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                        "+91 " + mobile_edittext.text.toString(), // Phone number to verify
                        60L, // Timeout duration
                        TimeUnit.SECONDS, // Unit of timeout
                        this@SignUpActivity, // Activity (for callback binding)
                        mCallbacks, // OnVerificationStateChangedCallbacks
                        it)
                }
            }
        })

        submit_otp_textview.setOnClickListener(object : View.OnClickListener{
            override  fun onClick(v: View?) {
                // Joins the six fields in order; blank fields add nothing, so the result can be
                // shorter than six characters.
                var code = otp_first_digit_editetxt.text.toString()+
                        otp_second_digit_editetxt.text.toString()+
                        otp_third_digit_editetxt.text.toString()+
                        otp_fourth_digit_editetxt.text.toString()+
                        otp_fifth_digit_editetxt.text.toString()+
                        otp_sixth_digit_editetxt.text

                // Any non-empty code is checked against the stored verification id. Only a fully
                // empty code is rejected locally.
                if(code.length >0) {
                    layout_loading.visibility = View.VISIBLE
                    val credential = PhoneAuthProvider.getCredential(mStoredVerificationId, code)
                    signInWithPhoneAuthCredential(credential)
                } else {
                    showSnakbar(this@SignUpActivity,getString(R.string.enter_valid_otp), signup_root_layout)
                }
            }
        })

        // Hides the overlay and clears the digits, but keeps the stored verification id and token.
        close_otp_imageview.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                hideKeyboard(this@SignUpActivity,signup_root_layout)
                otp_view.visibility = View.GONE
                otp_first_digit_editetxt.setText("")
                otp_second_digit_editetxt.setText("")
                otp_third_digit_editetxt.setText("")
                otp_fourth_digit_editetxt.setText("")
                otp_fifth_digit_editetxt.setText("")
                otp_sixth_digit_editetxt.setText("")
            }
        })
        // Swallow clicks so they don't reach the views behind the OTP overlay
        otp_view.setOnClickListener { }

    }

    override fun onClick(v: View?) {
        // The view must not be null; only the sign-in and sign-up views are handled, and any other
        // id is ignored.
        when(v!!.id) {

            R.id.sign_in_textview -> {
                // Finishing returns to whatever screen started sign-up.
                finish()
            }
            R.id.sign_up_textview -> {
                doRegister()
            }
        }
    }

    // Nothing happens unless validation passes. The existence check uses the stored admin token,
    // and its answer arrives through userExistInfo.
    private fun doRegister(){
        if(hasValidData()) {
            hideKeyboard(this,signup_root_layout)
            layout_loading.visibility = View.VISIBLE
            val admintoken = getPref(this).adminToken
            mViewModel.isUserExist(admintoken,mobile_edittext.text.toString())
        }
    }

    // With a true status, the OTP is requested only when no user's username equals the typed
    // mobile number. A false status shows the server's message.
    private fun handleUserInfo(userExistModel: UserExistModel) {
        if(userExistModel.status) {
            userExistModel.listOfUsers?.let {
                val userExistList = ArrayList<SignUpResponseModel>()
                // Matching is an exact string comparison against the mobile field as it is now,
                // not as it was when the request was sent.
                for (users_item in it) {
                    if (users_item.username == mobile_edittext.text.toString()) {
                        userExistList.add(users_item)
                    }
                }

                if(userExistList.isEmpty()) {
                    requestToOTP()
                } else {
                    layout_loading.visibility = View.GONE
                    showSnakbar(
                        this@SignUpActivity,
                        getString(R.string.user_exist_error),
                        signup_root_layout
                    )
                }
            }
        } else {
            layout_loading.visibility = View.GONE
            showSnakbar(
                this@SignUpActivity,
                userExistModel.message,
                signup_root_layout)
        }
    }

    // The loader is hidden first, so it disappears for both success and failure.
    private fun handleRegisterResponse(response: SignUpResponseModel) {
        layout_loading.visibility = View.GONE
        if(response.status) {
            // A successful response must carry billing, because the non-null assertion throws
            // otherwise. The full name joins first and last name with one space.
            var fullname: String = response.billing!!.first_name + " " + response.billing.last_name
            var adminAuthResponseModel: AdminAuthResponseModel = AdminAuthResponseModel(
                true,
                "",
                response.email,
                "",
                fullname,
                response.id.toString(),
                ""
            )
            // The login record is saved as JSON in preferences and the login flag is set. This
            // runs before navigation, so the next screen sees the user as logged in.
            getPref(this).userData = Gson().toJson(adminAuthResponseModel)
            getPref(this).isLogin = true
            // Tags the push-notification user with the new account id under the USER_ID key.
            OneSignal.sendTag(USER_ID,adminAuthResponseModel.user_id)
            launchMainActivity()
        } else {
            showSnakbar(
                this@SignUpActivity,
                response.message,
                signup_root_layout)
        }
    }

    private fun launchMainActivity() {
        if(isCallBackRequested) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        } else {
            var homeActivityIntent: Intent =
                Intent(this, HomeActivity::class.java)
            // Clearing the task makes HomeActivity the root, so Back does not return to sign-up.
            homeActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

            startActivity(homeActivityIntent)
        }
    }

    // Checks run in order and stop at the first error, so at most one field shows an error at a
    // time.
    private fun hasValidData():Boolean {
        if (name_edittext.text.toString().length == 0) {
            name_edittext.error = getString(R.string.blank_name_error)
            return false
        }
        // Only the length is checked; the number must be exactly 10 characters.
        if (mobile_edittext.text.toString().length != 10) {
            mobile_edittext.error = getString(R.string.valid_mobile_error)
            return false
        }
        return true
    }

    // Runs only after the user submits an OTP. Registration with the backend starts only once
    // Firebase accepts the credential.
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Log.d("test", "signInWithCredential:success")
                    otp_first_digit_editetxt.setText("")
                    otp_second_digit_editetxt.setText("")
                    otp_third_digit_editetxt.setText("")
                    otp_fourth_digit_editetxt.setText("")
                    otp_fifth_digit_editetxt.setText("")
                    otp_sixth_digit_editetxt.setText("")
                    otp_view.visibility = View.GONE
                    var first_name: String = ""
                    var last_name: String = ""
                    // Splits the name at its first space. For example, "alpha beta gamma" gives
                    // first name "alpha" and last name "beta gamma". A name with no space keeps
                    // last name empty.
                    if (name_edittext.text.toString().contains(" ")) {
                        first_name = name_edittext.text.toString()
                            .substring(0, name_edittext.text.toString().indexOf(" "))
                        last_name = name_edittext.text.toString()
                            .substring(name_edittext.text.toString().indexOf(' ') + 1)

                    } else {
                        first_name = name_edittext.text.toString()
                    }
                    // The email is built from the mobile number plus a fixed suffix string
                    // resource, and the username is the mobile number itself. This matches the
                    // username check in handleUserInfo.
                    var email: String =
                        mobile_edittext.text.toString() + getString(R.string.temp_email_id)
                    var username = mobile_edittext.text.toString()
                    var loginBillingModel: LoginBillingModel =
                        LoginBillingModel(
                            first_name,
                            last_name,
                            email,
                            mobile_edittext.text.toString(),
                            "","","","","",""
                        )
                    var signUpRequestModel: SignUpRequestModel =
                        SignUpRequestModel(
                            username,
                            email,
                            loginBillingModel,
                            first_name,
                            last_name
                        )
                    // The loader stays visible here; handleRegisterResponse hides it when the
                    // registration response arrives.
                    var admintoken = getPref(this@SignUpActivity).adminToken
                    mViewModel.doRegister(admintoken,signUpRequestModel)
                } else {
                    // Sign in failed, display a message and update the UI
                    layout_loading.visibility = View.GONE
                    // A wrong or expired code gets a fixed invalid-OTP message, and any other
                    // failure shows the exception's own text.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        showSnakbar(
                            this@SignUpActivity,
                            getString(R.string.invalid_otp),
                            signup_root_layout
                        )
                    } else {
                        showSnakbar(this@SignUpActivity, task.exception?.localizedMessage, signup_root_layout)
                    }
                }
            }
    }
}
