/*
 * Handles dialog button clicks for the settings screen and the update flow, choosing one of four
 * actions from the kind code given at construction and casting the untyped value and owner to what
 * that action needs. Kind 0 checks a typed manifest link and adds it to the stored addon URL set,
 * and kind 1 removes one URL from that set. Kind 2 opens a removal confirmation whose positive
 * button is itself a kind-1 handler, and any other kind records an APK file and opens the
 * unknown-sources settings page. The add and remove paths write the set as a JSON list into
 * preferences, then reread it into the view model's settings flow.
 */
package app.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.common.ScreenRef
import app.home.focus.DelayedEnableAction
import app.settings2.AddonRepository
import app.update.UpdateManager
import com.debridxtream.tv.R
import kotlinx.coroutines.flow.update
import java.io.File
import java.util.Locale

/** Dialog OnClickListener; [kind] picks the action run on click. */
internal class DialogClickHandler : DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; codes 0, 1 and 2 have their own branches and every other
     * value falls to the install-settings branch.
     */
    private val kind: Int
    /**
     * Payload whose type depends on kind: an EditText for 0, a URL String for 1, an ArrayList of
     * URL strings for 2 and a File otherwise; a mismatched type throws at the cast when clicked.
     */
    private val value: Any
    /**
     * A ScreenRef for kinds 0 to 2 and a FragmentActivity for any other kind.
     */
    private val owner: Any

    constructor(kind: Int, value: Any, owner: Any) {
        this.kind = kind
        this.value = value
        this.owner = owner
    }

    /**
     * Builds the kind-1 remove action, as used by the confirmation dialog that kind 2 creates.
     */
    constructor(owner: ScreenRef, value: String) {
        kind = 1
        this.value = value
        this.owner = owner
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val input = (value as EditText).text.toString().trim()
                // The lowercased copy serves only the link check; the trimmed input keeps its case
                // and is what gets normalized and stored.
                val lowered = input.trim().lowercase(Locale.ROOT)
                // Accept only https:// or stremio:// links that point at a manifest.json
                if (!lowered.startsWith("https://") && !lowered.startsWith("stremio://") ||
                    !lowered.contains("manifest.json")
                ) {
                    val fragment = (owner as ScreenRef).fragment
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.requireContext().getString(R.string.c_invalid_manifest_url),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val ref = owner as ScreenRef
                    val vm = ref.viewModel
                    val fragment = ref.fragment
                    val prefs = vm.prefs
                    val normalizedUrl = AddonRepository.normalizeUrl(input)
                    // A blank normalized URL skips the write, but the flow is still refreshed and
                    // the added toast still shows.
                    if (normalizedUrl.isNotBlank()) {
                        // Held as a set, so adding a URL that is already stored leaves the list
                        // unchanged.
                        val addonUrls = prefs.getStremioAddonUrls().toMutableSet()
                        addonUrls.add(normalizedUrl)
                        // The set is stored as a JSON array string under this key; apply updates
                        // memory at once and writes to disk in the background.
                        prefs.getPrefs().edit().putString(
                            "pref_stremio_addon_urls",
                            prefs.gson.toJson(addonUrls.toList())
                        ).apply()
                    }
                    // Reread through the getter rather than using addonUrls, so the UI state
                    // matches what preferences return.
                    vm.settingsFlow.update { it.copy(stremioAddonUrls = prefs.getStremioAddonUrls()) }
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.requireContext().getString(R.string.c_stremio_addon_added),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                dialog.dismiss()
            }

            1 -> {
                val ref = owner as ScreenRef
                val url = value as String
                val vm = ref.viewModel
                val fragment = ref.fragment
                val prefs = vm.prefs
                // Normalized the same way as on add so it matches the stored entry; if nothing
                // matches, the unchanged set is written back.
                val normalizedUrl = AddonRepository.normalizeUrl(url)
                val addonUrls = prefs.getStremioAddonUrls().toMutableSet()
                addonUrls.remove(normalizedUrl)
                prefs.getPrefs().edit().putString(
                    "pref_stremio_addon_urls",
                    prefs.gson.toJson(addonUrls.toList())
                ).apply()
                vm.settingsFlow.update { it.copy(stremioAddonUrls = prefs.getStremioAddonUrls()) }
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.requireContext().getString(R.string.c_stremio_addon_removed),
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            }

            2 -> {
                val urls = value as ArrayList<*>
                val owner = owner as ScreenRef
                // An empty list or a which index past its end does nothing, and this dialog is not
                // dismissed here.
                if (urls.isNotEmpty() && which < urls.size) {
                    val url = urls[which] as String
                    val fragment = owner.fragment
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setTitle(R.string.c_remove_stremio_addon)
                    // The message shows only the URL's host, with a generic label when the URL has
                    // no host.
                    var host = Uri.parse(url).host
                    if (host == null) {
                        host = fragment.requireContext().getString(R.string.c_configured_addon)
                    }
                    builder.setMessage(host)
                    // Confirming goes through a kind-1 handler carrying the chosen URL; cancel
                    // uses DismissClickListener with code 2.
                    val alertDialog = builder
                        .setPositiveButton(
                            R.string.c_remove,
                            DialogClickHandler(owner, url)
                        )
                        .setNegativeButton(android.R.string.cancel, DismissClickListener(2))
                        .create()
                    alertDialog.show()
                    val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    // getButton can return null, in which case the button is left enabled and no
                    // delayed action is posted.
                    if (positiveButton != null) {
                        val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        // The positive button starts disabled with focus on cancel, so the first
                        // press lands on cancel; DelayedEnableAction gets the show time and the
                        // button and is posted to run 700 ms later.
                        positiveButton.isEnabled = false
                        if (negativeButton != null) {
                            negativeButton.requestFocus()
                        }
                        val uptime = SystemClock.uptimeMillis()
                        positiveButton.postDelayed(
                            DelayedEnableAction(uptime, positiveButton),
                            700L
                        )
                    }
                }
            }

            else -> {
                val apkFile = value as File
                val activity = owner as FragmentActivity
                // The APK file is kept on UpdateManager as shared state before leaving for the
                // settings page.
                UpdateManager.apkFile = apkFile
                // API 26 and later open the per-app unknown-sources page for this package; older
                // versions open the general security settings.
                val intent =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent(
                            "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:com.debridxtream.tv")
                        )
                    } else {
                        Intent("android.settings.SECURITY_SETTINGS")
                    }
                // If that page cannot be opened, the failure is logged and the top-level settings
                // screen is tried, with any error there swallowed by runCatching.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Log.w("UpdateManager", "unknown-sources settings unavailable", e)
                    runCatching {
                        activity.startActivity(Intent("android.settings.SETTINGS"))
                    }
                }
            }
        }
    }
}
