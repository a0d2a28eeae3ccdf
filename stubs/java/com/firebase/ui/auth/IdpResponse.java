// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth): IdpResponse, read from the result
// Intent of the stand-in sign-in screen (StandInSignInActivity).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    /** Null when there is no result (the sign-in was left without one). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(AuthUI.EXTRA_PROVIDER)) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(AuthUI.EXTRA_PROVIDER));
    }
}
