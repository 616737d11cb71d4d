package app.dispatch2

import android.content.Context
import android.provider.Settings
import app.cache.ClockProvider
import app.settings2.CredentialsPrefs
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Decides whether the app may run from the license state kept in preferences and synced
 * from Firestore.
 */
class LicenseManager(context: Context) {
    private val appContext = context.applicationContext

    /** Persisted license preferences. */
    @JvmField val store = ClockProvider(appContext)

    /** The generated device identifier string. */
    @JvmField val installId: String

    /** Human-readable activation code derived from the install id hash. */
    val activationCode: String

    /** Listener on this device's license document. */
    var licenseRegistration: ListenerRegistration? = null

    /** Listener on the licensing config document. */
    var configRegistration: ListenerRegistration? = null

    /** True while the first server document fetch is in flight. */
    @Volatile
    @JvmField var loading = false

    /** Set once this session has started registering a missing licence document. */
    @JvmField var initialized = false

    /** Derives a per-device install id (hashed ANDROID_ID when usable, else a fallback id) and the activation code. */
    init {
        val installIds = CredentialsPrefs(appContext)
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        // Null, blank and one specific ANDROID_ID value use the fallback id instead.
        installId = if (androidId != null && androidId.isNotBlank() && androidId != "9774d56d682e549c") {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("debridxtream-device-v1:$androidId".toByteArray())
            "hw-" + digest.joinToString("") { "%02x".format(it) }.take(32)
        } else {
            installIds.installId()
        }

        val digest = MessageDigest.getInstance("SHA-256").digest(installId.toByteArray())
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val code = StringBuilder()
        for (i in 0 until 8) {
            // Each byte is masked to 0..255 and reduced modulo 32. For example, 0xC5 is 197, and
            // 197 % 32 = 5 gives 'F'. Since 256 is a multiple of 32, every letter is equally
            // likely.
            code.append(alphabet[(digest[i].toInt() and 0xFF) % alphabet.length])
        }
        // The result looks like "ABCD-EF23". activationCode must be assigned here because
        // statusState, declared below, calls resolveLicenseState during construction.
        activationCode = code.substring(0, 4) + "-" + code.substring(4, 8)
    }

    /** Observable current resolved {@link LicenseState}. */
    @JvmField val statusState = MutableStateFlow<LicenseState>(resolveLicenseState())

    /** Read-only view of the current license state. */
    val statusFlow: StateFlow<LicenseState> = statusState.asStateFlow()

    /** Computes the current gate decision from persisted prefs (used to seed the state on launch). */
    fun resolveLicenseState(): LicenseState {
        // Without licensing config, every device runs at the stored tier.
        if (!store.isConfigured()) {
            return ActiveLicense(store.tier())
        }
        // An expired grace window locks the device even if it is entitled or in trial.
        if (!isGracePeriodValid(this)) {
            return LockedLicense(activationCode, DenialReason.OFFLINE_TOO_LONG)
        }
        if (store.isEntitled()) {
            return ActiveLicense(store.tier())
        }
        val now = System.currentTimeMillis()
        if (isTrialActive(now)) {
            // An active trial always grants "premium", whatever tier is stored.
            return ActiveLicense("premium", true)
        }
        val reason = when {
            store.status() == "active" -> DenialReason.EXPIRED
            store.status() == "inactive" -> DenialReason.DEACTIVATED
            // TRIAL_ENDED applies only when a trial time was ever stored. Otherwise a pending
            // device reads as PENDING.
            store.status() == "pending" && store.trialEnd() > 0 -> DenialReason.TRIAL_ENDED
            else -> DenialReason.PENDING
        }
        return LockedLicense(activationCode, reason)
    }

    /** True when the app is currently allowed to run (cheap, prefs-backed). */
    fun isAllowed(): Boolean {
        // This must stay in the same order as resolveLicenseState, so both agree on allowed versus
        // locked.
        if (!store.isConfigured()) return true
        if (!isGracePeriodValid(this)) return false
        if (store.isEntitled()) return true
        return isTrialActive(System.currentTimeMillis())
    }

    /**
     * True while this pending, never-entitled install is still within seven days of its
     * stored trial time.
     */
    fun isTrialActive(now: Long): Boolean {
        // ever_entitled is never cleared here, so a device that was once entitled can never fall
        // back to a trial.
        if (store.status() != "pending" || store.prefs.getBoolean("ever_entitled", false)) {
            return false
        }
        val trialEnd = store.trialEnd()
        // 604800000 ms is 7 days. A trial time of 0 or less means no trial.
        return trialEnd > 0 && now < trialEnd + 604800000L
    }

    /**
     * Subscribes to the licensing config and to this device's license document.
     */
    fun startListening() {
        // licenseRegistration is assigned last, so repeated calls are ignored only after the
        // listeners are attached.
        if (licenseRegistration != null) return
        try {
            FirebaseFirestore.setLoggingEnabled(false)
        } catch (e: Exception) {
            // ignored
        }

        if (store.isEntitled()) {
            store.prefs.edit().putBoolean("ever_entitled", true).apply()
        }
        // first_seen_at is written once and is never overwritten by later launches.
        if (store.prefs.getLong("first_seen_at", 0L) <= 0L) {
            val now = System.currentTimeMillis()
            store.prefs.edit().putLong("first_seen_at", now).apply()
        }

        val db = FirebaseFirestore.getInstance()
        configRegistration = db.collection("app_config").document("licensing")
            .addSnapshotListener(LicenseSnapshotListener(0, this))

        val docRef = db.collection("licenses").document(installId)
        loading = true
        val task = docRef.get()
        task.addOnSuccessListener(LicenseDocSuccessListener(docRef, this))
            .addOnFailureListener(LicenseDocFailureListener(this, 0))
        // MetadataChanges.INCLUDE also delivers events for cache and pending-write changes, not
        // only server content changes.
        licenseRegistration = docRef.addSnapshotListener(MetadataChanges.INCLUDE, LicenseListener(0, this, docRef))
    }

    companion object {
        @Volatile
        var instance: LicenseManager? = null

        /** The one manager of the process. */
        @JvmStatic
        fun getInstance(context: Context): LicenseManager =
            instance ?: synchronized(this) { instance ?: LicenseManager(context).also { instance = it } }

        /** True when the connection-loss grace window has not yet elapsed so the app may keep running. */
        fun isGracePeriodValid(manager: LicenseManager): Boolean {
            val now = System.currentTimeMillis()
            val lastVerified = manager.store.prefs.getLong("last_verified_at", 0L)
            val firstSeen = manager.store.prefs.getLong("first_seen_at", 0L)

            // Three days since the last server check, or two days since first launch if never verified.
            var expired = false
            if (lastVerified > 0) {
                // 259200000 ms is 3 days. A lastVerified at or after now, for example after the
                // clock moved back, never counts as expired.
                if (lastVerified < now && (now - lastVerified) > 259200000L) {
                    expired = true
                }
            } else if (firstSeen > 0 && firstSeen < now && (now - firstSeen) > 172800000L) {
                expired = true
            }
            return !expired
        }
    }
}
