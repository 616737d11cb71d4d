/*
 * Handles Firestore document snapshots for two callers, chosen by kind. Kind 0 casts target to
 * LicenseManager and refreshes the stored enforce flag and the license state from the licensing
 * config. Any other kind casts target to ActivationPoller and completes pairing when the status
 * document reports success. The cast is unchecked, so kind must match the object passed.
 */
package app.dispatch2

import app.account.ActivationPoller
import app.utils.DeviceMatcher
import app.utils.PairingSync
import com.debridxtream.tv.R
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Snapshot handler for the licensing config in {@link LicenseManager#startListening()} (kind 0)
 * and for the {@link ActivationPoller} status document (kind 1).
 */
class LicenseSnapshotListener(private val kind: Int, private val target: Any) : EventListener<DocumentSnapshot> {

    override fun onEvent(doc: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (kind == 0) {
            val manager = target as LicenseManager
            val licenseDoc = doc
            // Errors and missing documents are ignored, which leaves the previous prefs and state
            // in place.
            if (error == null && licenseDoc != null && licenseDoc.exists()) {
                // An absent enforce field reads as false.
                val enforce = licenseDoc.get("enforce", Boolean::class.javaObjectType) ?: false
                manager.store.prefs.edit().putBoolean("enforce", enforce).apply()
                DeviceMatcher.save(manager.installId, manager.store)
                // Re-resolving after saving makes the state flow reflect the new enforce value at
                // once.
                manager.statusState.value = manager.resolveLicenseState()
            }
        } else {
            val poller = target as ActivationPoller
            val snapshot = doc
            if (error != null) {
                // This returns without setting finished, so a later successful snapshot can still
                // complete pairing.
                poller.statusView.setText(R.string.c_connection_error_retrying)
                return
            }
            val state = snapshot?.getString("status")
            // Both "completed" and "success" count as activation; any other or null status is
            // ignored.
            val activated = state == "completed" || state == "success"
            if (snapshot != null && !poller.finished && activated) {
                // Setting finished first makes every later snapshot skip this block.
                poller.finished = true
                val match = PairingSync.applyData(poller.view.context, snapshot.data)
                poller.statusView.setText(R.string.c_phone_connected_syncing)
                poller.handler.removeCallbacks(poller.runnable)
                // Only a true result from applyData stops the poller and reports activation.
                // Otherwise finished stays set, and the status keeps showing the syncing text.
                if (match) {
                    poller.stop()
                    poller.onActivated()
                }
            }
        }
    }
}
