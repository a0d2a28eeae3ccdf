// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): FirebaseUser.
// getIdToken answers for the user signed in at the moment of the call, with the token
//   "standin:<uid>:<displayName>"
// which the API stand-in server reads back as that user (split at the first two ':').
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return Tasks.forException(new IllegalStateException("No user is signed in"));
        }
        return Tasks.forResult(new GetTokenResult("standin:" + user.getUid() + ":" + user.getDisplayName()));
    }
}
