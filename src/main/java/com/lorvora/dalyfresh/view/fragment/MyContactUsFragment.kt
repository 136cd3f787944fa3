/*
 * Shows a contact screen where tapping either of two number texts opens the phone dialer with a
 * fixed number already filled in. ACTION_DIAL only opens the dialer; the user still has to place
 * the call.
 */
package com.lorvora.dalyfresh.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lorvora.dalyfresh.R

class MyContactUsFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * The fragment is the click listener for both number texts.
     */
    private fun init(){
        requireView().findViewById<TextView>(R.id.contactNumbersTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.contactNumbers2ndTextView).setOnClickListener(this)
    }

    /**
     * The tapped view is compared by identity with each looked-up view. Taps from any other view
     * do nothing.
     */
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<TextView>(R.id.contactNumbersTextView)){
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:202-555-0101"))
            startActivity(intent)
        }else if (view == requireView().findViewById<TextView>(R.id.contactNumbers2ndTextView)){
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:202-555-0102"))
            startActivity(intent)
        }
    }
}
