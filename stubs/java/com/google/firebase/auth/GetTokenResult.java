// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): GetTokenResult, the answer of
// FirebaseUser#getIdToken (token format in FirebaseUser).
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
