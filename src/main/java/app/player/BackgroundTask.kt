/*
 * Runs one of several background jobs chosen by `mode`, so one `Runnable` type can be handed to
 * any executor. Mode 0 decides whether the audio wedge escape should be engaged, released or kept,
 * using the shared flags on `PlaybackHelper`. Mode 1 restores stored app locales once on Android
 * 13 and later, then marks `AppLocaleStore` as bootstrapped. Mode 2 syncs locales, and mode 3
 * clears Glide's disk cache. Mode 4 starts a new `BackgroundTask` in mode 5 on a worker thread,
 * and that task reaches the final branch, which dispatches a `ProbeTask`.
 */
package app.player

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.os.Looper
import android.util.Log
import app.media.AppLocaleStore
import app.media.LocaleManagerApi
import app.media.LocaleSet
import app.media.LocaleTagParser
import app.media.PlatformLocaleSet
import app.player.tasks.ProbeTask
import com.bumptech.glide.Glide
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class BackgroundTask(val context: Context, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Engage or release the 5.1 upmix escape before playback, depending on
                // the forced setting and on whether the primary mixer is consuming.
                try {
                    val forced = PlaybackHelper.isAudioWedgeEscapeEnabled(context)
                    // When the escape is forced, the probe is skipped and its result is treated as
                    // false.
                    val probeResult = if (forced) false else PlaybackHelper.probeAudioWedge()
                    val engaged = PlaybackHelper.escapeEngaged
                    // Decision table: forced means ENGAGE unless already engaged. Otherwise a
                    // positive probe engages an idle escape and a negative probe releases an
                    // engaged one. For example, engaged=true with probe=false gives RELEASE.
                    val probeIntent = if (forced) {
                        if (engaged) WedgeAction.KEEP else WedgeAction.ENGAGE
                    } else if (!engaged && probeResult) WedgeAction.ENGAGE
                    else if (engaged && !probeResult) WedgeAction.RELEASE
                    else WedgeAction.KEEP
                    when (probeIntent) {
                        WedgeAction.ENGAGE -> {
                            PlaybackHelper.escapeEngaged = true
                            if (forced) Log.w("PlayerActivity", "Audio wedge escape FORCED via adb setting (QA override)")
                            else Log.w("PlayerActivity", "Audio wedge probe: primary mixer not consuming — 5.1 upmix escape engaged pre-playback")
                        }
                        // `releaseWedgeEscape` reports whether anything was released, and the log
                        // line is written only in that case.
                        WedgeAction.RELEASE -> if (PlaybackHelper.releaseWedgeEscape()) {
                            Log.w("PlayerActivity", "Audio wedge probe: primary mixer consuming again — 5.1 upmix escape released (the DIRECT route can wedge too)")
                        }
                        WedgeAction.KEEP -> Unit
                    }
                } finally {
                    // Runs even if the probe throws, so a stale wedge detection never carries over
                    // to the next check.
                    PlaybackHelper.wedgeDetected = false
                }
            }
            1 -> { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val component = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                // A state of 1 is `COMPONENT_ENABLED_STATE_ENABLED`. Because the component is
                // enabled at the end of this block, the restore runs only until it has succeeded
                // once.
                if (context.packageManager.getComponentEnabledSetting(component) != 1) {
                    val compat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val localeManager = AppLocaleStore.frameworkLocales()
                        if (localeManager != null) {
                            val list: LocaleList = LocaleManagerApi.toLocaleList(localeManager)
                            LocaleSet(PlatformLocaleSet(list))
                        } else {
                            LocaleSet.EMPTY
                        }
                    } else {
                        AppLocaleStore.requestedLocales ?: LocaleSet.EMPTY
                    }
                    // Stored tags are pushed to the system locale manager only when the framework
                    // reports no app locales, so a choice already held by the system is kept.
                    if (compat.impl.isEmpty()) {
                        val tags = StorageHelper.languageTags(context)
                        val manager = context.getSystemService("locale")
                        if (manager != null) {
                            LocaleManagerApi.setSystemLocales(LocaleTagParser.forLanguageTags(tags), manager)
                        }
                    }
                    // The flag 1 is `DONT_KILL_APP`, so enabling the component does not restart
                    // the process.
                    context.packageManager.setComponentEnabledSetting(component, 1, 1)
                }
            }
            // Set on every SDK level, including those where no locale work was done.
            AppLocaleStore.isBootstrapped = true
        }
        2 -> AppLocaleStore.syncLocales(context)
        3 -> {
            val glide = Glide.get(context)
            // Glide's disk cache may only be cleared off the main thread, so the main looper is
            // rejected before `clearDiskCache` is called.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw IllegalArgumentException("You must call this method on a background thread")
            }
            glide.clearDiskCache()
        }
        // The pool has no core threads, at most one thread and an unbounded queue, so the mode 5
        // task runs on a worker thread rather than the caller's.
        4 -> ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>()).execute(BackgroundTask(context, 5))
        else -> AudioRouting.dispatch(context, ProbeTask(1), AudioRouting.defaultRoute, false)
    }
    }
}
