// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Firestore is not served here): an in-memory
// document store with collections, documents, get/set/update/merge, snapshot listeners and server timestamps.
// As the licence server it always refuses: app_config/licensing has enforcement on, and neither it nor the
// licenses collection takes a client write, so no licence document is ever created or activated and no trial
// starts. Listeners get the current state when they attach and after every change; tasks are the
// real play-services-tasks ones.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    private FirebaseFirestore() {
        documents.put("app_config/licensing", new LinkedHashMap<>(Collections.singletonMap("enforce", true)));
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** The store keeps no log. */
    public static void setLoggingEnabled(boolean loggingEnabled) { }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    synchronized DocumentSnapshot read(DocumentReference ref) {
        return new DocumentSnapshot(ref, documents.get(ref.path));
    }

    synchronized Map<String, Map<String, Object>> documentsUnder(String collectionPath) {
        Map<String, Map<String, Object>> found = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String rest = e.getKey().startsWith(collectionPath + "/") ? e.getKey().substring(collectionPath.length() + 1) : null;
            if (rest != null && rest.indexOf('/') < 0) found.put(e.getKey(), e.getValue());
        }
        return found;
    }

    /** Writes (data null deletes) one document, then tells the listeners that watch it. */
    Task<Void> write(DocumentReference ref, Map<String, Object> data, boolean merge, boolean mustExist) {
        if (ref.path.startsWith("licenses/") || ref.path.equals("app_config/licensing")) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "PERMISSION_DENIED: Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED));
        }
        synchronized (this) {
            Map<String, Object> old = documents.get(ref.path);
            if (mustExist && old == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + ref.path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            if (data == null) {
                documents.remove(ref.path);
            } else {
                Map<String, Object> next = merge && old != null ? new LinkedHashMap<>(old) : new LinkedHashMap<>();
                Timestamp now = Timestamp.now();
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    next.put(e.getKey(), e.getValue() instanceof FieldValue ? now : e.getValue());
                }
                documents.put(ref.path, next);
            }
        }
        for (Watch watch : watches) {
            if (watch.covers(ref.path)) watch.deliver();
        }
        return Tasks.forResult(null);
    }

    ListenerRegistration listen(DocumentReference ref, EventListener<DocumentSnapshot> listener) {
        return attach(new Watch(ref.path, null) {
            @Override void deliver() { listener.onEvent(read(ref), null); }
        });
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        return attach(new Watch(null, query) {
            @Override void deliver() { listener.onEvent(query.snapshot(), null); }
        });
    }

    private ListenerRegistration attach(Watch watch) {
        watches.add(watch);
        watch.deliver();
        return () -> watches.remove(watch);
    }

    private abstract static class Watch {
        final String documentPath;
        final Query query;

        Watch(String documentPath, Query query) {
            this.documentPath = documentPath;
            this.query = query;
        }

        boolean covers(String path) {
            return query != null ? query.covers(path) : documentPath.equals(path);
        }

        abstract void deliver();
    }
}
