package app.dispatch2;

import android.content.SharedPreferences;
import android.util.Log;

import app.cache.ClockProvider;

import app.util.ComparatorUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.database.collection.ImmutableSortedSet;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.UserDataWriter;
import com.google.firebase.firestore.core.ViewSnapshot;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.MutableDocument;
import com.google.firebase.firestore.util.Assert;
import com.google.firestore.v1.Value;

import app.stream.l1_2;

/**
 * The role is chosen by kind. Kind 0 watches a license document for LicenseManager. Kind 1 turns a
 * document query into a DocumentSnapshot. Any other kind turns a Query result into a
 * QuerySnapshot.
 */
public final class LicenseListener implements EventListener {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * This constructor always makes kind 1. first is the caller's listener and second is the
     * document reference.
     */
    public LicenseListener(DocumentReference documentReference, EventListener eventListener) {
        this.kind = 1;
        this.first = eventListener;
        this.second = documentReference;
    }

    @Override
    public final void onEvent(Object result, FirebaseFirestoreException firestoreException) {
        switch (this.kind) {
            case 0:
                LicenseManager licenseManager = (LicenseManager) this.first;
                DocumentReference documentReference = (DocumentReference) this.second;
                DocumentSnapshot documentSnapshot = (DocumentSnapshot) result;
                // A listen error is only logged. Stored prefs are left unchanged and no new state
                // is resolved.
                if (firestoreException != null) {
                    Log.w("LicenseManager", "license listen error", firestoreException);
                } else if (documentSnapshot != null && !documentSnapshot.exists()) {
                    boolean fromCache = documentSnapshot.metadata.isFromCache;
                    ClockProvider clockProvider = licenseManager.clockProvider;
                    // Only register when the server (not the cache) reports the document missing and this device never had one
                    if (!fromCache && !licenseManager.loading && !licenseManager.initialized
                            && !((SharedPreferences) clockProvider.prefs).getBoolean("doc_created", false)
                            && !((SharedPreferences) clockProvider.prefs).getBoolean("ever_entitled", false)) {
                        // Both flags are set before creation starts, so a snapshot arriving while
                        // it runs takes the other branch and does not register a second time.
                        licenseManager.initialized = true;
                        Log.w("LicenseManager", "license doc missing on server for an unregistered device — registering now");
                        licenseManager.loading = true;
                        Task task = documentReference.c();
                        SwitchDispatch switchDispatch = new SwitchDispatch(0, documentReference, licenseManager);
                        // Success hands the reference and manager to SwitchDispatch. Failure goes
                        // to LicenseDocFailureListener.
                        task.addOnSuccessListener(new PlaylistsPrefs(switchDispatch, 1)).addOnFailureListener(new LicenseDocFailureListener(licenseManager, 0));
                    } else {
                        // A missing document on a registered device downgrades it to inactive. The
                        // status is published only when the stored status actually changes.
                        if (clockProvider.isRegistered() && !clockProvider.getStatus().equals("inactive")) {
                            ((SharedPreferences) clockProvider.prefs).edit().putString("status", "inactive").apply();
                            ComparatorUtils.publishStatus(licenseManager.installId, clockProvider);
                        }
                        l1_2 stateFlow = licenseManager.statusState;
                        // The state is re-resolved even when nothing was written, so every
                        // non-error missing-document snapshot produces a state.
                        stateFlow.l(null, licenseManager.resolveLicenseState());
                    }
                } else {
                    ClockProvider clockProvider2 = licenseManager.clockProvider;
                    // Only server-confirmed snapshots refresh last_verified_at. Cache reads leave
                    // it untouched. A null snapshot skips all pref writes and only re-resolves the
                    // state.
                    if (documentSnapshot != null && !documentSnapshot.metadata.isFromCache) {
                        ((SharedPreferences) clockProvider2.prefs).edit().putLong("last_verified_at", System.currentTimeMillis()).apply();
                    }
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        ((SharedPreferences) clockProvider2.prefs).edit().putBoolean("doc_created", true).apply();
                        String status = documentSnapshot.getString("status");
                        // A document without status keeps the stored status. A missing tier resets
                        // to "normal".
                        if (status == null) {
                            status = clockProvider2.getStatus();
                        }
                        ((SharedPreferences) clockProvider2.prefs).edit().putString("status", status).apply();
                        String tier = documentSnapshot.getString("tier");
                        if (tier == null) {
                            tier = "normal";
                        }
                        ((SharedPreferences) clockProvider2.prefs).edit().putString("tier", tier).apply();
                        // expiresAt accepts a Firestore Timestamp, converted to epoch
                        // milliseconds, or a plain number stored as is, so a number must already
                        // be in milliseconds. For example, a Timestamp 90 seconds after the epoch
                        // stores 90000. An absent or other value stores 0.
                        FieldPath expiresPath = FieldPath.fromDotSeparatedPath("expiresAt");
                        jc.k_2.x(1, "Provided serverTimestampBehavior value must not be null.");
                        com.google.firebase.firestore.model.FieldPath expiresInternalPath = expiresPath.internalPath;
                        MutableDocument expiresDoc = documentSnapshot.doc;
                        Value expiresRaw;
                        Object expiresValue;
                        if (expiresDoc != null && (expiresRaw = expiresDoc.value.get(expiresInternalPath)) != null) {
                            expiresValue = new UserDataWriter(documentSnapshot.firestore).convertValue(expiresRaw);
                        } else {
                            expiresValue = null;
                        }
                        long time = expiresValue instanceof Timestamp ? ((Timestamp) expiresValue).toDate().getTime() : expiresValue instanceof Number ? ((Number) expiresValue).longValue() : 0L;
                        ((SharedPreferences) clockProvider2.prefs).edit().putLong("expires_at", time).apply();
                        FieldPath createdPath = FieldPath.fromDotSeparatedPath("createdAt");
                        jc.k_2.x(1, "Provided serverTimestampBehavior value must not be null.");
                        com.google.firebase.firestore.model.FieldPath createdInternalPath = createdPath.internalPath;
                        MutableDocument createdDoc = documentSnapshot.doc;
                        Value createdRaw;
                        Object createdValue;
                        if (createdDoc != null && (createdRaw = createdDoc.value.get(createdInternalPath)) != null) {
                            createdValue = new UserDataWriter(documentSnapshot.firestore).convertValue(createdRaw);
                        } else {
                            createdValue = null;
                        }
                        // Unlike expires_at, a missing or unrecognised createdAt keeps the stored
                        // created_at instead of 0.
                        long time2 = createdValue instanceof Timestamp ? ((Timestamp) createdValue).toDate().getTime() : createdValue instanceof Number ? ((Number) createdValue).longValue() : clockProvider2.getCreatedAt();
                        ((SharedPreferences) clockProvider2.prefs).edit().putLong("created_at", time2).apply();
                        // ever_entitled, once true, permanently blocks the registration path for a
                        // missing document.
                        if (ClockProvider.isEntitled(clockProvider2)) {
                            ((SharedPreferences) clockProvider2.prefs).edit().putLong("last_active_at", System.currentTimeMillis()).apply();
                            ((SharedPreferences) clockProvider2.prefs).edit().putBoolean("ever_entitled", true).apply();
                        }
                        // The status is published only when the document exists. The state is
                        // still resolved afterwards in every case.
                        ComparatorUtils.publishStatus(licenseManager.installId, clockProvider2);
                    }
                    l1_2 stateFlow2 = licenseManager.statusState;
                    stateFlow2.l(null, licenseManager.resolveLicenseState());
                }
                return;
            case 1:
                DocumentReference documentReference2 = (DocumentReference) this.second;
                DocumentKey documentKey = documentReference2.key;
                EventListener eventListener = (EventListener) this.first;
                ViewSnapshot viewSnapshot = (ViewSnapshot) result;
                if (firestoreException != null) {
                    eventListener.onEvent(null, firestoreException);
                } else {
                    // A null snapshot without an error breaks the listener contract and fails
                    // hard.
                    Assert.hardAssert(viewSnapshot != null, "Got event without value or error set");
                    // A document query can match at most one key. More than one is a hard failure.
                    Assert.hardAssert(viewSnapshot.documents.keyIndex.size() <= 1, "Too many documents returned on a document query");
                    MutableDocument document = (MutableDocument) viewSnapshot.documents.keyIndex.get(documentKey);
                    DocumentSnapshot documentSnapshot2;
                    if (document != null) {
                        ImmutableSortedSet mutatedKeys = viewSnapshot.mutatedKeys;
                        DocumentKey key = document.key;
                        // hasPendingWrites is true when the key is among the snapshot's mutated
                        // keys.
                        boolean hasPendingWrites = mutatedKeys.map.containsKey(key);
                        FirebaseFirestore firestore = documentReference2.firestore;
                        boolean isFromCache = viewSnapshot.isFromCache;
                        documentSnapshot2 = new DocumentSnapshot(firestore, document.key, document, isFromCache, hasPendingWrites);
                    } else {
                        // A missing document still yields a snapshot with null data and the cache
                        // flag, so listeners see exists() as false instead of getting no event.
                        FirebaseFirestore firestore = documentReference2.firestore;
                        boolean isFromCache = viewSnapshot.isFromCache;
                        documentSnapshot2 = new DocumentSnapshot(firestore, documentKey, null, isFromCache, false);
                    }
                    eventListener.onEvent(documentSnapshot2, null);
                }
                return;
            default:
                Query querySource = (Query) this.first;
                EventListener<QuerySnapshot> eventListener2 = (EventListener) this.second;
                ViewSnapshot viewSnapshot2 = (ViewSnapshot) result;
                if (firestoreException != null) {
                    eventListener2.onEvent(null, firestoreException);
                } else {
                    Assert.hardAssert(viewSnapshot2 != null, "Got event without value or error set");
                    // The wrapped snapshot keeps the originating Query so results resolve against
                    // it.
                    eventListener2.onEvent(new QuerySnapshot(querySource, viewSnapshot2, querySource.firestore), null);
                }
                return;
        }
    }

    public LicenseListener(int i, Object first, Object second) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }
}
