// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth): AuthUI. The sign-in Intent it builds
// opens StandInSignInActivity (this package), which signs a fixed local user in through the
// FirebaseAuth stand-in and returns RESULT_OK with a result that IdpResponse.fromResultIntent reads.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    static final String EXTRA_PROVIDER = "com.firebase.ui.auth.standin.PROVIDER";

    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    // The real library keeps the application's context from its init provider; the stand-in asks
    // the running application for it.
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public Intent build() {
            Intent intent = new Intent().setClassName(applicationContext(), StandInSignInActivity.class.getName());
            if (!providers.isEmpty()) {
                intent.putExtra(EXTRA_PROVIDER, providers.get(0).providerId);
            }
            return intent;
        }
    }
}
