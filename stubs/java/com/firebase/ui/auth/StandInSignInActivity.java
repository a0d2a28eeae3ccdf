// Stand-in for FirebaseUI Auth's sign-in screen (com.firebaseui:firebase-ui-auth): on create it signs a
// fixed local user in through the FirebaseAuth stand-in and finishes with RESULT_OK. No UI.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class StandInSignInActivity extends Activity {

    public static final String LOCAL_UID = "local-user";
    public static final String LOCAL_NAME = "Local User";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().standInSignIn(LOCAL_UID, LOCAL_NAME, "local.user@example.com", null);
        Intent result = new Intent();
        result.putExtra(AuthUI.EXTRA_PROVIDER, getIntent().getStringExtra(AuthUI.EXTRA_PROVIDER));
        setResult(RESULT_OK, result);
        finish();
    }
}
