// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth is not served here).
package com.google.firebase.auth;

/**
 * This class is concrete here, while Firebase's FirebaseUser is abstract.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() { return uid; }

    public boolean isAnonymous() { return email == null; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }
}
