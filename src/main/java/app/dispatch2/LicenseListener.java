/*
 * Firestore snapshot listener that, for kind 0, keeps a LicenseManager's stored license fields and
 * published state in step with a license document. A missing document seen from the server on a
 * device with no prior record starts a one-time registration fetch. Otherwise a missing document
 * marks a registered device inactive, and an existing one copies its status, tier, expiry and
 * creation time into the manager's preferences. Every event except a listen error and the
 * registration path ends by pushing resolveLicenseState into statusState.
 */
package app.dispatch2;

import android.content.SharedPreferences;
import android.util.Log;

import app.cache.ClockProvider;

import app.utils.DeviceMatcher;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * The role is chosen by kind. Kind 0 watches a license document for LicenseManager.
 */
public final class LicenseListener implements EventListener<DocumentSnapshot> {
    /**
     * Selects the role in onEvent. Only 0 does anything; other values ignore every event.
     */
    public final int kind;
    /**
     * For kind 0, first is the LicenseManager and second is the watched DocumentReference.
     */
    public final Object first;
    public final Object second;

    @Override
    public final void onEvent(DocumentSnapshot result, FirebaseFirestoreException firestoreException) {
        switch (this.kind) {
            case 0:
                LicenseManager licenseManager = (LicenseManager) this.first;
                DocumentReference documentReference = (DocumentReference) this.second;
                DocumentSnapshot documentSnapshot = (DocumentSnapshot) result;
                // A listen error is only logged, and statusState keeps its previous value.
                if (firestoreException != null) {
                    Log.w("LicenseManager", "license listen error", firestoreException);
                } else if (documentSnapshot != null && !documentSnapshot.exists()) {
                    boolean fromCache = documentSnapshot.getMetadata().isFromCache();
                    ClockProvider clockProvider = licenseManager.store;
                    // Only register when the server (not the cache) reports the document missing and this device never had one
                    if (!fromCache && !licenseManager.loading && !licenseManager.initialized
                            && !((SharedPreferences) clockProvider.prefs).getBoolean("doc_created", false)
                            && !((SharedPreferences) clockProvider.prefs).getBoolean("ever_entitled", false)) {
                        // initialized and loading are set before the fetch, so later
                        // missing-document events fail the check above and take the inactive path
                        // instead of registering again.
                        licenseManager.initialized = true;
                        Log.w("LicenseManager", "license doc missing on server for an unregistered device — registering now");
                        licenseManager.loading = true;
                        Task task = documentReference.get();
                        // The outcome is handled by LicenseDocSuccessListener on success and
                        // LicenseDocFailureListener kind 0 on failure; this listener publishes no
                        // state on this path.
                        task.addOnSuccessListener(new LicenseDocSuccessListener(documentReference, licenseManager)).addOnFailureListener(new LicenseDocFailureListener(licenseManager, 0));
                    } else {
                        // A registered device whose stored status is not already "inactive" is
                        // switched to "inactive" and re-saved through DeviceMatcher. A device
                        // already inactive is left alone.
                        if (clockProvider.isRegistered() && !clockProvider.status().equals("inactive")) {
                            ((SharedPreferences) clockProvider.prefs).edit().putString("status", "inactive").apply();
                            DeviceMatcher.save(licenseManager.installId, clockProvider);
                        }
                        MutableStateFlow<LicenseState> stateFlow = licenseManager.statusState;
                        stateFlow.setValue(licenseManager.resolveLicenseState());
                    }
                } else {
                    ClockProvider clockProvider2 = licenseManager.store;
                    // last_verified_at is only stamped for server data, so cached snapshots never
                    // refresh it.
                    if (documentSnapshot != null && !documentSnapshot.getMetadata().isFromCache()) {
                        ((SharedPreferences) clockProvider2.prefs).edit().putLong("last_verified_at", System.currentTimeMillis()).apply();
                    }
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        ((SharedPreferences) clockProvider2.prefs).edit().putBoolean("doc_created", true).apply();
                        String status = documentSnapshot.getString("status");
                        // A document without status keeps the stored status, while a missing tier
                        // is reset to "normal".
                        if (status == null) {
                            status = clockProvider2.status();
                        }
                        ((SharedPreferences) clockProvider2.prefs).edit().putString("status", status).apply();
                        String tier = documentSnapshot.getString("tier");
                        if (tier == null) {
                            tier = "normal";
                        }
                        ((SharedPreferences) clockProvider2.prefs).edit().putString("tier", tier).apply();
                        Object expiresValue = documentSnapshot.get("expiresAt");
                        // expiresAt may be a Firestore Timestamp or a plain number of
                        // milliseconds; anything else, including an absent field, stores 0. For
                        // example, a Number 1500 stores 1500, and a string stores 0.
                        long time = expiresValue instanceof Timestamp ? ((Timestamp) expiresValue).toDate().getTime() : expiresValue instanceof Number ? ((Number) expiresValue).longValue() : 0L;
                        ((SharedPreferences) clockProvider2.prefs).edit().putLong("expires_at", time).apply();
                        Object createdValue = documentSnapshot.get("createdAt");
                        // Unlike expiry, a missing or unreadable createdAt keeps the stored
                        // creation time instead of 0.
                        long time2 = createdValue instanceof Timestamp ? ((Timestamp) createdValue).toDate().getTime() : createdValue instanceof Number ? ((Number) createdValue).longValue() : clockProvider2.getCreatedAt();
                        ((SharedPreferences) clockProvider2.prefs).edit().putLong("created_at", time2).apply();
                        // Checked after status, tier and expiry have been written. Once
                        // ever_entitled is true, the registration condition above can no longer
                        // pass.
                        if (clockProvider2.isEntitled()) {
                            ((SharedPreferences) clockProvider2.prefs).edit().putLong("last_active_at", System.currentTimeMillis()).apply();
                            ((SharedPreferences) clockProvider2.prefs).edit().putBoolean("ever_entitled", true).apply();
                        }
                        DeviceMatcher.save(licenseManager.installId, clockProvider2);
                    }
                    MutableStateFlow<LicenseState> stateFlow2 = licenseManager.statusState;
                    stateFlow2.setValue(licenseManager.resolveLicenseState());
                }
                return;
            // Kinds other than 0 ignore every event.
            default:
                return;
        }
    }

    public LicenseListener(int i, Object first, Object second) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }
}
