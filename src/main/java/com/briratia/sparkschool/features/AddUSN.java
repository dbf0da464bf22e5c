/*
 * Shows the add_usn layout. When Continue is tapped, it starts SplashScreen and finishes itself,
 * so Back cannot return to this step.
 */
package com.briratia.sparkschool.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briratia.sparkschool.R;

/**
 * Last onboarding step after phone verification: Continue goes on to SplashScreen.
 */
public class AddUSN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_usn);
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SplashScreen then picks home or sign-in from the login state.
                startActivity(new Intent(AddUSN.this, SplashScreen.class));
                finish();
            }
        });
    }
}
