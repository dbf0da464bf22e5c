/*
 * Collects a phone number with its country calling code and checks whether that full number is
 * already recorded under the Firebase Realtime Database path "others/phoneNumbers". Only when it
 * is not recorded does it pass the country name and the "+"-prefixed number to
 * OtpVerificationActivity and finish. The Next button runs validatePhoneNumber and then
 * checkPhoneAlreadyRegistered. The shared Utility progress dialog stays open until the database
 * read answers. Pressing back with an empty fragment back stack asks for confirmation, and
 * choosing exit signs the Firebase user out and returns to SplashScreen.
 */
package com.briratia.sparkschool.features.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.features.SplashScreen;
import com.briratia.sparkschool.util.Utility;

public class PhoneNumberActivity extends Activity {

    private static final String TAG = "PhoneNumberActivity";

    private Button btnNext;
    private Activity context;
    private EditText etPhoneNumber;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;
    private CountryCodePicker ccp;

    //additional modules
    private Utility utility;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_input);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    ///////////////////////////////////////////////////////////////////////////
    // View Initialization
    ///////////////////////////////////////////////////////////////////////////

    private void initView() {
        context = this;
        // Created before any listener is attached, because checkPhoneAlreadyRegistered shows and
        // hides its progress dialog.
        utility = new Utility(this);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        // The hint goes through fromHtml so the small tag is rendered as smaller text instead of
        // showing as literal markup.
        etPhoneNumber.setHint(fromHtml("<small>Enter phone number</small>"));
        btnNext = (Button) findViewById(R.id.btnNext);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field fails. validatePhoneNumber has already set "Enter phone
                // number." as the error, and the else branch replaces it, so the user sees
                // "Invalid phone number.".
                if (validatePhoneNumber()) {
                    checkPhoneAlreadyRegistered();

                } else {
                    etPhoneNumber.setError("Invalid phone number.");
                }
            }
        });

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // The length limit depends on how many digits the calling code has. For example,
                // code "91" has two digits and allows 13 characters, while "1" or "971" allows 12.
                // Until the country is changed, this code sets no limit.
                if (ccp.getSelectedCountryCode().length() == 2) {
                    etPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    etPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                }
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    // Verification of Phone number in Firebase
    ///////////////////////////////////////////////////////////////////////////

    private void checkPhoneAlreadyRegistered() {
        //Check Firebase for phone already registered.


        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the tap does nothing: no dialog, no error and no navigation.
        if (firebaseUser != null) {

            //show a progress dialog until Firebase DB returns a result.
            utility.showProgressDialog();

            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

            // The key is "+", then the code, then the text as typed. For example, "91" and
            // "9876543210" give "+919876543210". The same string is sent as phone_number below, so
            // the number checked is the number that goes on to verification.
            DatabaseReference reference = firebaseDatabase.getReference().child("others/phoneNumbers")
                    .child("+" + ccp.getSelectedCountryCode() + etPhoneNumber.getText());

            // A single-value listener reads the node once and is then removed, so later database
            // changes do not reopen this flow.
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snap) {
                    // The dialog is hidden first on both branches, so it never stays up over the
                    // error or the next screen.
                    utility.hideProgressDialog();
                    if (snap.exists()) { //phone number exists, do not proceed with otp.

                        etPhoneNumber.setError("Phone number already in use.");

                    } else { //phone number does not exist, proceed to OTP activity

                        Intent intent = new Intent(PhoneNumberActivity.this, OtpVerificationActivity.class);
                        intent.putExtra("country", ccp.getSelectedCountryName());
                        intent.putExtra("phone_number", "+" + ccp.getSelectedCountryCode() + etPhoneNumber.getText());
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so back on the OTP
                        // screen does not return here.
                        PhoneNumberActivity.this.finish();

                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read only closes the dialog. The user gets no message and can
                    // tap Next again.
                    utility.hideProgressDialog();
                }
            });
        }

    }


    private boolean validatePhoneNumber() {
        // Only emptiness is checked here. Length is bounded by the input filter, and no digit or
        // format check is made.
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
            etPhoneNumber.setError("Enter phone number.");
            return false;
        }

        return true;
    }







    ///////////////////////////////////////////////////////////////////////////
    // Exit Confirmation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {

        // With nothing on the framework fragment back stack, back would leave the screen, so
        // confirmation is asked first.
        if (getFragmentManager().getBackStackEntryCount() == 0) {

            // Because the dialog is not cancelable, the user must choose a button. DISCARD has a
            // null listener and just closes the dialog, keeping the user on this screen.
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage("Verification in progress are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("DISCARD", null)
                    .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            signOut();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Signing out comes before starting SplashScreen, so the next screen sees no current user.
     * Finishing keeps this screen off the back stack.
     */
    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(this, SplashScreen.class));
        this.finish();
    }


    /**
     * this method is converting the html tag to Spanned type object for compatibility with corresponding android version.
     *
     * @param string conTaining html tag
     * @return converted spanned object excluding html tag.
     */
    public static Spanned fromHtml(String string) {
        Spanned result;
        // From API 24 the flag-taking overload is used, and FROM_HTML_MODE_LEGACY keeps the same
        // rendering as the one-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(string);
        }
        return result;
    }
}
