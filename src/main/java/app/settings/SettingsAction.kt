/*
 * Runs the settings screen's actions. Each SettingsAction pairs the fragment with a code, and
 * invoke runs the matching branch, so one class can serve as the callback for every row. Most
 * branches show a dialog or toast, or hand work to fragment.actions or fragment.dialogs, and
 * return Unit. Code 0 instead returns a new ParentalPinController wired with a code-11 action,
 * which redraws the screen from the view model's current state. Every branch needs the fragment to
 * be attached, because requireContext and requireActivity throw otherwise.
 */
package app.settings

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.account.AccountPlaylistSync
import app.display.DisplayConfig
import app.dispatch2.LicenseManager
import app.flow2.SelectionCallback
import app.settings2.CredentialsPrefs
import app.update.UpdateManager
import app.utils.AppPrefs
import com.debridxtream.tv.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.EnumMap
import kotlinx.coroutines.launch

/**
 * Actions of the settings screen; [which] selects the one run by [invoke].
 */
class SettingsAction(val fragment: SettingsFragment, val which: Int) : () -> Any {

    override fun invoke(): Any {
        return when (which) {
            // The code-11 action handed over here only re-renders the fragment from
            // viewModel.settings.value.
            0 -> ParentalPinController(fragment.requireContext(), fragment.parental, SettingsAction(fragment, 11))
            1 -> {
                fragment.actions.startRefresh()
                Unit
            }
            2 -> {
                val activity = fragment.requireActivity()
                Toast.makeText(activity, activity.getString(R.string.update_checking), Toast.LENGTH_SHORT).show()
                UpdateManager.checkForUpdate(activity, true)
                Unit
            }
            3 -> {
                val actions = fragment.actions
                // The cast throws if actions.host is not a SettingsFragment. The same holds for
                // branches 6 and the fallback.
                val host = actions.host as SettingsFragment
                Toast.makeText(
                    host.requireContext(),
                    host.requireContext().getString(R.string.c_syncing_epg_data),
                    Toast.LENGTH_SHORT
                ).show()
                // Tied to the view's lifecycle scope, so the EPG refresh coroutine is cancelled
                // when the fragment's view is destroyed.
                host.viewLifecycleOwner.lifecycleScope.launch(block = RefreshSuspendLambda(actions, 1))
                Unit
            }
            4 -> {
                val context = fragment.requireActivity()
                val playlists = AccountPlaylistSync.getSyncablePlaylists()
                if (playlists.isNotEmpty()) {
                    val currentKey = CredentialsPrefs(context).serverKey()
                    // Mark the server the app is currently connected to.
                    val items = playlists.map { playlist ->
                        var name = playlist.name
                        // Playlists are matched to the current connection by the key
                        // AppPrefs.serverKey derives from URL and username, not by name.
                        if (AppPrefs.serverKey(playlist.url, playlist.username) == currentKey) {
                            name = context.getString(R.string.s_server_running_now, name)
                        }
                        name
                    }.toTypedArray()
                    // If no playlist matches, this is -1 and the dialog opens with no item
                    // checked.
                    val checkedIndex = playlists.indexOfFirst {
                        AppPrefs.serverKey(it.url, it.username) == currentKey
                    }
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.s_your_servers)
                    // The listener gets its own ArrayList copy, so its indexes line up with the
                    // items array built from the same list.
                    val listener = PinDialogListener(1, ArrayList(playlists), context, currentKey)
                    builder.setSingleChoiceItems(items, checkedIndex, listener)
                    builder.setNegativeButton(R.string.phone_close, null).show()
                } else {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.s_your_servers)
                    val companionUrl = context.getString(R.string.companion_setup_url)
                    builder.setMessage(
                        context.getString(
                            R.string.s_no_servers_on_account,
                            companionUrl.trimEnd('/')
                                .removeSuffix("/link")
                                .removePrefix("https://")
                                .removePrefix("http://")
                        )
                    )
                    builder.setPositiveButton(R.string.phone_close, null).show()
                }
                Unit
            }
            5 -> {
                val context = fragment.requireContext()
                // If the license lookup throws, the code is empty and the link points to the plain
                // manage page without a device parameter.
                val code = runCatching { LicenseManager.getInstance(context).activationCode }.getOrDefault("")
                val companionUrl = context.getString(R.string.companion_setup_url)
                val manageUrl = companionUrl.trimEnd('/').removeSuffix("/link") + "/account/manage"
                val url = if (!code.isBlank()) "$manageUrl?device=$code" else manageUrl
                // The system font scale is put on a fresh Configuration, so the dialog's text
                // follows the scale DisplayConfig reports rather than the context's own.
                val fontScale = DisplayConfig.systemConfiguration(context).fontScale
                val configuration = Configuration()
                configuration.fontScale = fontScale
                val themedContext =
                    ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme)
                val density = themedContext.resources.displayMetrics.density
                // Sizes are in density-independent units. At density 2.0 the padding is 48 px and
                // the QR image 440 px square.
                val padding = (24 * density).toInt()
                val qrSize = (220 * density).toInt()
                val layout = LinearLayout(themedContext)
                layout.orientation = LinearLayout.VERTICAL
                layout.setGravity(Gravity.CENTER_HORIZONTAL)
                layout.setPadding(padding, padding, padding, padding)
                val body = TextView(themedContext)
                body.setText(R.string.s_manage_on_your_phone_body)
                body.textSize = 14f
                body.gravity = Gravity.CENTER
                body.setPadding(0, 0, 0, (18 * density).toInt())
                layout.addView(body)
                val bitmap: Bitmap? = try {
                    val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
                    hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
                    // A margin of 4 modules keeps a quiet zone inside the bitmap, so the square
                    // needs no extra white border.
                    hints[EncodeHintType.MARGIN] = 4
                    val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, qrSize, qrSize, hints)
                    val qrBitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
                    val width = matrix.width
                    val height = matrix.height
                    val pixels = IntArray(width * height)
                    for (y in 0 until height) {
                        // The matrix is written row by row: pixel (x, y) lands at y * width + x,
                        // matching the stride passed to setPixels.
                        val offset = y * width
                        for (x in 0 until width) {
                            pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                        }
                    }
                    qrBitmap.setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
                    qrBitmap
                } catch (e: Exception) {
                    Log.e("QrGenerator", "Failed to generate QR code", e)
                    // On an encode failure the error is logged and the dialog still opens, showing
                    // only the text and the link.
                    null
                }
                if (bitmap != null) {
                    val image = ImageView(themedContext)
                    image.setImageBitmap(bitmap)
                    image.contentDescription = null
                    image.layoutParams = LinearLayout.LayoutParams(qrSize, qrSize)
                    layout.addView(image)
                }
                val link = TextView(themedContext)
                link.text = url
                link.textSize = 12f
                link.gravity = Gravity.CENTER
                link.setPadding(0, (14 * density).toInt(), 0, 0)
                link.alpha = 0.7f
                layout.addView(link)
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.s_manage_on_your_phone)
                builder.setView(layout).setPositiveButton(R.string.phone_close, null).show()
                Unit
            }
            6 -> {
                val actions = fragment.actions
                val host = actions.host as SettingsFragment
                val title = host.requireContext().getString(R.string.s_confirm_sign_out_title)
                val cost = host.requireContext().getString(R.string.s_confirm_sign_out_cost)
                val kept = host.requireContext().getString(R.string.s_confirm_sign_out_kept)
                val go = host.requireContext().getString(R.string.s_confirm_sign_out_go)
                // The four sign-out strings travel together in ItemSpec. SettingsActionTask code 2
                // is the task passed with them.
                com.bumptech.glide.e_2.f0(host, ItemSpec(title, cost, kept, go), SettingsActionTask(actions, 2))
                Unit
            }
            7 -> {
                val dialogs = fragment.dialogs
                val language = SettingsFragment.currentLanguageCode()
                dialogs.showChoiceDialog(
                    R.string.c_app_language,
                    SettingsOptions.options,
                    SettingsOptions.indexOf(language),
                    SelectionCallback(5)
                )
                Unit
            }
            8 -> {
                // Codes 8, 9 and 10 differ only in the content type string they pass: movie,
                // series and live.
                fragment.actions.loadCategories("movie")
                Unit
            }
            9 -> {
                fragment.actions.loadCategories("series")
                Unit
            }
            10 -> {
                fragment.actions.loadCategories("live")
                Unit
            }
            11 -> {
                fragment.render(fragment.viewModel.settings.value)
                Unit
            }
            else -> {
                val actions = fragment.actions
                val host = actions.host as SettingsFragment
                val title = host.requireContext().getString(R.string.s_confirm_clear_cache_title)
                val cost = host.requireContext().getString(R.string.s_confirm_clear_cache_cost)
                val kept = host.requireContext().getString(R.string.s_confirm_clear_cache_kept)
                val go = host.requireContext().getString(R.string.s_confirm_clear_cache_go)
                com.bumptech.glide.e_2.f0(host, ItemSpec(title, cost, kept, go), SettingsActionTask(actions, 3))
                Unit
            }
        }
    }
}
