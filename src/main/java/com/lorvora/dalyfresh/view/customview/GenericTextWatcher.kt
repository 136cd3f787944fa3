/*
 * Moves focus along a row of one-character input boxes. Focus goes forward when a box holds
 * exactly one character and back when the box is emptied. One instance watches one box; the box's
 * own id selects the branch, and the two given EditTexts are the focus targets.
 */
package com.lorvora.dalyfresh.view.customview

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.lorvora.dalyfresh.R

/**
 * currentView is read only for its id; nextView and prevView are only ever asked to take focus.
 */
class GenericTextWatcher(
    private val currentView: View,
    private val nextView: EditText,
    private val prevView: EditText
) : TextWatcher {

    /**
     * Reads the box's full text after each edit. Typing "7" into an empty box gives length 1, so
     * nextView takes focus. Deleting it gives "", so prevView takes focus. Text of two or more
     * characters, such as a pasted "78", matches neither case and focus stays put.
     */
    override fun afterTextChanged(editable: Editable) {
        val viewId = currentView.id
        val otpString = editable.toString()
        // All six branches behave the same. The when has no else branch, so a watched view with
        // any other id is never moved away from.
        when (viewId) {
            R.id.otp_first_digit_editetxt -> if (otpString.length == 1) {
                nextView.requestFocus()
            } else if (otpString.isEmpty()) {
                prevView.requestFocus()
            }
            R.id.otp_second_digit_editetxt -> if (otpString.length == 1) {
                nextView.requestFocus()
            } else if (otpString.isEmpty()) {
                prevView.requestFocus()
            }
            R.id.otp_third_digit_editetxt -> if (otpString.length == 1) {
                nextView.requestFocus()
            } else if (otpString.isEmpty()) {
                prevView.requestFocus()
            }
            R.id.otp_fourth_digit_editetxt -> if (otpString.length == 1) {
                nextView.requestFocus()
            } else if (otpString.isEmpty()) {
                prevView.requestFocus()
            }
            R.id.otp_fifth_digit_editetxt -> if (otpString.length == 1) {
                nextView.requestFocus()
            } else if (otpString.isEmpty()) {
                prevView.requestFocus()
            }
            R.id.otp_sixth_digit_editetxt -> if (otpString.length == 1) {
                nextView.requestFocus()
            } else if (otpString.isEmpty()) {
                prevView.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
