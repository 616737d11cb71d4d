/*
 * Runs the update flow. checkForUpdate reads app_config/version and hands the snapshot to
 * UpdateChecker, or a failure to UpdateFailureListener. Confirming the dialog calls startDownload,
 * which streams the APK to update.apk in the cache on the IO dispatcher. While it copies,
 * copyWithProgress posts percentages to a DownloadProgress on the main thread. installApk then
 * checks the install-unknown-apps permission before launchInstaller opens the system installer
 * through a FileProvider URI. One lazily built OkHttpClient is shared by every download.
 */
package app.update

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import com.google.firebase.firestore.FirebaseFirestore
import download.DownloadProgress
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.fragment.app.FragmentActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * In-app updater.
 *
 * Reads a small config from Firestore at app_config/version:
 *   latestVersionCode, latestVersionName, minSupportedVersionCode,
 *   apkUrl, changelog, forceUpdate (optional)
 */
object UpdateManager {

    /**
     * Built on the first download, not when the object is first used.
     */
    private val lazyClient by lazy { OkHttpClient() }
    var installing = false
    var apkFile: File? = null

    /**
     * showIfCurrent controls every toast, so an automatic check made with false only shows
     * something when an update is available.
     */
    fun checkForUpdate(activity: FragmentActivity, showIfCurrent: Boolean) {
        FirebaseFirestore.getInstance()
            .collection("app_config")
            .document("version")
            .get()
            .addOnSuccessListener(
                UpdateChecker(activity, showIfCurrent)::invoke
            )
            .addOnFailureListener(UpdateFailureListener(activity, showIfCurrent))
    }

    internal fun startDownload(activity: FragmentActivity, apkUrl: String, forceUpdate: Boolean) {
        // The download coroutine belongs to the activity's lifecycle scope, so it is cancelled
        // when the activity is destroyed.
        val scope = activity.lifecycleScope
        val progress = DownloadProgress(activity, activity.getString(R.string.c_downloading_update))
        scope.launch {
            // Fetches the APK into the cache, then hands it to the installer
            try {
                // A fixed name means each download overwrites the previous file.
                val file = File(activity.cacheDir, "update.apk")
                withContext(Dispatchers.IO) {
                    val request = Request.Builder().url(apkUrl).build()
                    lazyClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                        val body = response.body ?: throw IOException("Empty response body")
                        downloadApk(body, file, progress)
                    }
                }
                // Runs after withContext returns to the lifecycle scope's main dispatcher, so the
                // dialog and startActivity happen on the main thread.
                installApk(activity, file)
            } catch (e: IOException) {
                Log.w("UpdateManager", "update download failed", e)
                // With a forced update the dialog offered no way to continue, so a failed download
                // closes the activity; otherwise the failure is only logged.
                if (forceUpdate) {
                    activity.finish()
                }
            }
        }
    }

    /** On Android 8.0+ the user must first allow this app to install packages. */
    private fun installApk(activity: FragmentActivity, apkFile: File) {
        // On Android 8.0 and above, missing permission leads to a dialog that opens the settings
        // screen instead of installing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()) {
            AlertDialog.Builder(activity).apply {
                setTitle(R.string.update_permission_title)
                setMessage(R.string.update_permission_message)
                setPositiveButton(R.string.update_permission_open_settings) { _, _ ->
                    activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onResume(owner: LifecycleOwner) {
                            if (activity.packageManager.canRequestPackageInstalls()) {
                                activity.lifecycle.removeObserver(this)
                                launchInstaller(activity, apkFile)
                            }
                        }
                    })
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            "package:${activity.packageName}".toUri()
                        )
                    )
                }
                // Cancelling leaves the downloaded file in the cache and starts no install.
                setNegativeButton(android.R.string.cancel, null)
            }.show()
            return
        }
        launchInstaller(activity, apkFile)
    }

    private fun launchInstaller(activity: FragmentActivity, apkFile: File) {
        // The authority must name a FileProvider whose paths cover the cache directory, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "com.debridxtream.tv.updates", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(intent)
    }

    private suspend fun downloadApk(
        body: ResponseBody, dest: File, progress: DownloadProgress) {
        // contentLength is -1 when the server gives no length, and in that case copyWithProgress
        // posts no percentages.
        val total = body.contentLength()
        body.byteStream().use { input ->
            dest.outputStream().use { output ->
                copyWithProgress(input, output, total, progress)
            }
        }
    }

    private suspend fun copyWithProgress(
        input: InputStream, output: FileOutputStream,
        total: Long, progress: DownloadProgress
    ) {
        val buffer = ByteArray(64 * 1024)
        var copied = 0L
        // Starting at -1 makes sure the first computed percentage, even 0, is posted.
        var lastPct = -1
        while (true) {
            val read = input.read(buffer)
            if (read == -1) break
            output.write(buffer, 0, read)
            copied += read
            if (total > 0) {
                // The product is computed in Long before dividing. For example, with a total of
                // 10,000,000 bytes, 163,840 copied bytes gives 1. Progress is posted only when
                // this integer changes, so there are at most 101 main-thread switches.
                val pct = (copied * 100 / total).toInt()
                if (pct != lastPct) {
                    lastPct = pct
                    withContext(Dispatchers.Main) { progress.percent = pct }
                }
            }
        }
    }
}
