// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served here): anonymous and
// email/password sign-in against accounts kept in memory, the current user and auth-state listeners; tasks are
// the real play-services-tasks ones.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // email -> {password, uid}
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = currentUser != null && currentUser.isAnonymous()
                ? currentUser : new FirebaseUser(UUID.randomUUID().toString(), null, null);
        return signedIn(user);
    }

    /** Not called by the app: the way a test adds an account for email sign-in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Registering an email that is already in use overwrites its account here, where Firebase
        // fails with FirebaseAuthUserCollisionException.
        accounts.put(email.trim().toLowerCase(), new String[] {password, UUID.randomUUID().toString()});
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null email is treated as an unknown user here, where Firebase throws
        // IllegalArgumentException.
        String key = email == null ? "" : email.trim().toLowerCase();
        String[] account = accounts.get(key);
        // Firebase fails these cases with the subclasses FirebaseAuthInvalidUserException and
        // FirebaseAuthInvalidCredentialsException; this stub uses FirebaseAuthException itself.
        if (account == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user with this email."));
        }
        if (!account[0].equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signedIn(new FirebaseUser(account[1], key, null));
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(() -> user);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) listener.onAuthStateChanged(this);
    }
}
