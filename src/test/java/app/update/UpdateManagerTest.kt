/*
 * Checks UpdateManager.checkForUpdate against a version document written to Firestore under
 * app_config/version. With latest version code 140, the check shows the up-to-date toast. With 141
 * as both the latest and the minimum supported code, it shows an update dialog that cannot be
 * cancelled. Accepting the dialog downloads the APK from a local JDK HttpServer into update.apk in
 * the cache directory, then asks for install permission.
 */
package app.update

import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.debridxtream.tv.R
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {

    /**
     * A plain FragmentActivity, given a MaterialComponents theme before any dialog is built.
     */
    private fun activity(): FragmentActivity =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .apply { setTheme(R.style.Theme_MaterialComponents_NoActionBar) }

    private fun publish(version: Map<String, Any>) {
        FirebaseFirestore.getInstance().collection("app_config").document("version").set(version)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads a dialog's title through the AppCompat alertTitle view id.
     */
    private fun Dialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun currentVersionSaysUpToDate() {
        publish(mapOf("latestVersionCode" to 140L, "apkUrl" to "http://127.0.0.1/x.apk"))
        val activity = activity()
        UpdateManager.checkForUpdate(activity, true)
        idle()
        assertEquals(activity.getString(R.string.update_up_to_date), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerVersionOffersDownloadWhichFetchesTheApkThenAsksForInstallPermission() {
        // 200 000 bytes cycling through 0 to 250, so a truncated or shifted download fails the
        // byte comparison.
        val apk = ByteArray(200_000) { (it % 251).toByte() }
        // Port 0 picks a free port, and the handler sends the whole array with its length as the
        // response length.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { ex ->
            ex.sendResponseHeaders(200, apk.size.toLong()); ex.responseBody.use { it.write(apk) }
        }
        server.start()
        try {
            publish(mapOf("latestVersionCode" to 141L, "minSupportedVersionCode" to 141L,
                "apkUrl" to "http://127.0.0.1:${server.address.port}/app.apk", "latestVersionName" to "3.4.0"))
            val activity = activity()
            UpdateManager.checkForUpdate(activity, false)
            idle()
            val offer = ShadowDialog.getLatestDialog()
            assertEquals(activity.getString(R.string.c_update_available), offer.title())
            assertFalse(shadowOf(offer).isCancelable)

            // button1 is the dialog's positive button; clicking it starts the download, which the
            // loop below waits for.
            offer.findViewById<Button>(android.R.id.button1).performClick()
            // Polls for up to 10 seconds, sleeping 20 ms and idling the main looper each round,
            // because the permission dialog appears only after the download finishes.
            val deadline = System.currentTimeMillis() + 10_000
            val asking = activity.getString(R.string.update_permission_title)
            while (ShadowDialog.getLatestDialog().title() != asking && System.currentTimeMillis() < deadline) {
                Thread.sleep(20); idle()
            }
            assertEquals(asking, ShadowDialog.getLatestDialog().title())
            // The cached file must match the served bytes exactly.
            assertArrayEquals(apk, File(activity.cacheDir, "update.apk").readBytes())
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            // stop(0) shuts the server down without a grace period, and being in finally it runs
            // even when an assertion fails.
            server.stop(0)
        }
    }
}
