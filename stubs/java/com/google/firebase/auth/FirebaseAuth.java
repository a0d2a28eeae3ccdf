// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): FirebaseAuth, the sign-in state.
// Nobody is signed in at start. A user is signed in by the FirebaseUI stand-in's sign-in screen or by a
// test through standInSignIn(..) (not a real Firebase member); signOut() signs out.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Stand-in only: signs a local user in and returns it. */
    public FirebaseUser standInSignIn(String uid, String displayName, String email, Uri photoUrl) {
        currentUser = new LocalUser(uid, displayName, email, photoUrl);
        return currentUser;
    }

    private static class LocalUser extends FirebaseUser {
        private final String uid, displayName, email;
        private final Uri photoUrl;

        LocalUser(String uid, String displayName, String email, Uri photoUrl) {
            this.uid = uid;
            this.displayName = displayName;
            this.email = email;
            this.photoUrl = photoUrl;
        }

        @Override public String getUid() { return uid; }
        @Override public String getDisplayName() { return displayName; }
        @Override public String getEmail() { return email; }
        @Override public Uri getPhotoUrl() { return photoUrl; }
    }
}
