/*
 * Packs many unrelated deferred steps into one Runnable: the constructor stores an integer opcode
 * and two untyped slots, and run() switches on the opcode, casts target and argument to the types
 * that branch expects, then performs one short step with them. Branches share no state, and the
 * object holds nothing beyond its three constructor values. A caller must pair each opcode with
 * objects of exactly the cast types, or run() fails with ClassCastException. Any opcode without
 * its own branch, 22 included, falls through to the guarded branch at the end.
 */
package app.dispatch4

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import app.continuewatching.ContinueWatchingIds
import app.dispatch.DispatchLambda
import app.dispatch2.GuardedAction
import app.guide.EpgChipController
import app.guide.PlayerActivity2
import app.home.ApiSource
import app.home.ContentFocusSnapshot
import app.home.ContinueWatchingViewHolder
import app.home.HomeFragment
import app.home.HomeSection
import app.home.HomeUiState
import app.home.HomeViewModel
import app.home.PosterViewHolder
import app.home.focus.HomeFocusController
import app.live.CategoryFocusHelper
import app.live.LiveFragmentActions
import app.navigation.FocusMemory
import app.recentlive.RecentLiveIds
import app.ui2.LibraryCard
import app.ui2.LibraryCardHolder
import app.utils.ClampUtil
import com.debridxtream.tv.R
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import qd.n_2
import y2.w_2

/**
 * opcode picks the branch in run(). target is usually the object acted on and argument the value
 * handed to it, though branch 23 reverses this and keeps the Runnable in target.
 */
class ActionRunnable(
    val opcode: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> {
                // jobFinished is called with false for the reschedule flag, so JobScheduler does
                // not retry this job for these parameters.
                val action = target as JobInfoSchedulerService
                val params = argument as JobParameters
                action.jobFinished(params, false)
            }
            1 -> {
                val action = target as ic.o_2
                val message = argument
                val networkReadStream = action.c as mc.b_2
                if (nm.l_2.F()) {
                    nm.l_2.v(
                        1,
                        networkReadStream.javaClass.simpleName,
                        "(%x) Stream received: %s",
                        System.identityHashCode(networkReadStream),
                        message
                    )
                }
                networkReadStream.e(message)
            }
            2 -> {
                val action = target as ic.o_2
                val headers = argument as yh.v0_2
                val networkReadStream = action.c as mc.b_2
                if (nm.l_2.F()) {
                    val relevantHeaders = HashMap<String, String>()
                    // headers.b serves as the entry count, and each name is decoded from bytes as
                    // ISO-8859-1. A count of zero gives an empty set without allocating one.
                    val headerNames: Set<String> = if (headers.b == 0) emptySet() else {
                        HashSet<String>(headers.b).apply {
                            repeat(headers.b) { i ->
                                add(String(headers.e(i), Charsets.ISO_8859_1))
                            }
                        }.let { Collections.unmodifiableSet(it) }
                    }
                    for (name in headerNames) {
                        // A name is lowercased with the English locale before the membership test,
                        // so X-Foo is checked as x-foo. The value lookup on the next line uses the
                        // original casing.
                        if (mc.h_2.e.contains(name.lowercase(Locale.ENGLISH))) {
                            relevantHeaders[name] = headers.c(yh.q0_2(name, yh.v0_2.d)) as String
                        }
                    }
                    // Nothing is passed on when no header matched. This branch never forwards the
                    // headers to the stream itself.
                    if (relevantHeaders.isNotEmpty()) nm.l_2.v(
                        1,
                        networkReadStream.javaClass.simpleName,
                        "(%x) Stream received headers: %s",
                        System.identityHashCode(networkReadStream),
                        relevantHeaders
                    )
                }
            }
            3 -> {
                val action = target as ic.o_2
                val closeStatus = argument as yh.h1_2
                val networkReadStream = action.c as mc.b_2
                // closeStatus.e() picks between level 1 with a plain message and level 2 with the
                // status included.
                if (closeStatus.e()) {
                    nm.l_2.v(
                        1,
                        networkReadStream.javaClass.simpleName,
                        "(%x) Stream closed.",
                        System.identityHashCode(networkReadStream)
                    )
                } else {
                    nm.l_2.v(
                        2,
                        networkReadStream.javaClass.simpleName,
                        "(%x) Stream closed with status: %s.",
                        System.identityHashCode(networkReadStream),
                        closeStatus
                    )
                }
                // This runs before networkReadStream.a, so it sees d() as it was before the stream
                // gets mc.s_2.Error and the close status.
                nm.d_2.v(networkReadStream.d(), "Can't handle server close on non-started stream!")
                networkReadStream.a(mc.s_2.Error, closeStatus)
            }
            4 -> {
                val action = target as i2.e_2
                val networkStatus = argument as mc.g_2
                val tracker = action.f as j4.q_2
                // The restart needs action.a to be true. It is skipped in two cases: status
                // REACHABLE while w.e_2.b(tracker.a, 2) holds, or status UNREACHABLE while
                // w.e_2.b(tracker.a, 3) holds. Any other status passes both clauses.
                if ((networkStatus != mc.g_2.REACHABLE || !w.e_2.b(
                        tracker.a,
                        2
                    )) && (networkStatus != mc.g_2.UNREACHABLE || !w.e_2.b(
                        tracker.a,
                        3
                    )) && action.a
                ) {
                    nm.l_2.v(
                        1,
                        "RemoteStore",
                        "Restarting streams for network reachability change."
                    )
                    action.f()
                }
            }
            5 -> {
                val action = target as GridLayoutManager
                val activity = argument as DebridSeeAllActivity
                // The view is looked up by the activity's stored focusedPosition. When the lookup
                // returns null, no focus is requested.
                val focusedView: View? = action.B(activity.focusedPosition)
                focusedView?.requestFocus()
            }
            6 -> {
                val action = target as DebridSeeAllActivity
                val backdropUrl = argument as String
                // A posted runnable can run after the screen has gone away, so the backdrop load
                // is skipped once the activity is finishing or destroyed.
                if (!action.isFinishing && !action.isDestroyed) {
                    val ivBackdrop = action.findViewById<ImageView>(R.id.ivBackdrop)
                    com.bumptech.glide.c_2.b(action).e(action)
                        .n(backdropUrl)
                        .j(e6.a_2.PREFER_RGB_565)
                        .n(960, 540)
                        .N(p6.b_2.c(500))
                        .J(ivBackdrop)
                }
            }
            7 -> {
                val tcs = target as TaskCompletionSource<Any>
                val callable = argument as Callable<Any>
                // The task is completed with the callable's value. On an Exception the task is
                // failed with it, and the exception is also rethrown wrapped in RuntimeException,
                // so the thread running this sees the failure too.
                try {
                    tcs.setResult(callable.call())
                } catch (e: Exception) {
                    tcs.setException(e)
                    throw RuntimeException(e)
                }
            }
            8 -> {
                val action = target as nc.g_2
                val task = argument as Runnable
                task.run()
                // release() on action.a comes after task.run() returns, so anything waiting on it
                // resumes only after the task has finished.
                action.a.release()
            }
            9 -> {
                val action = target as nc.m_2
                val task = argument as mc.a_2
                // action.g is stamped with the current epoch milliseconds before the task runs, so
                // it records the start time, not the end.
                action.g = Date().time
                task.run()
            }
            10 -> {
                val action = target as nc.o_2
                val task = argument as Runnable
                // This follows the same order as branch 8, but the permit is released on action.c
                // cast to Semaphore once task.run() completes.
                task.run()
                (action.c as Semaphore).release()
            }
            11 -> {
                val action = target as LibraryCardHolder
                val card = argument as LibraryCard
                val fill = action.progressFill
                val lp = fill.layoutParams
                val wrapWidth = action.progressWrap.width
                // Progress is clamped to 0..100, then scaled to the wrap width. Progress 40 with a
                // 300 px wrap gives 40*300/100f = 120f, truncated to 120. Progress 150 clamps to
                // 100 and fills all 300. A wrap that is not laid out yet has width 0, which gives
                // 0.
                lp.width = (ClampUtil.clamp(card.progress, 0, 100) * wrapWidth / 100f).toInt()
                // Assigning layoutParams back makes the new width take effect. Changing lp alone
                // does not request a layout.
                fill.layoutParams = lp
            }
            12 -> {
                val action = target as NestedScrollView
                val focusedChild = argument as View
                val top = focusedChild.top
                // action.u gets the deltas from the current scroll position to (0, child's top).
                // For example, top 400 with scrollY 150 gives dy 250, and dx undoes any horizontal
                // scroll.
                action.u(
                    0 - action.scrollX,
                    top - action.scrollY,
                    false
                )
            }
            13 -> {
                val action = target as z1.d_2
                val obj = argument
                action.accept(obj)
            }
            14 -> {
                val action = target as q2.q0_2
                val config = argument as w_2
                action.D(config)
            }
            15 -> {
                val action = target as q5.d_2
                val event = argument as x5.h_2
                // action.j is iterated while holding action.k as a monitor, so the loop does not
                // interleave with other code synchronized on that object. Each listener gets the
                // event with false.
                synchronized(action.k) {
                    for (listener in action.j) {
                        listener.b(event, false)
                    }
                }
            }
            16 -> {
                val action = target as oc.g_2
                val result = argument as qe.a_2
                val rawResult = result.a
                val captureHandler = action.b as qe.i
                var fileLocation: String? = null
                // An image is produced only when captureHandler.d is true. Otherwise the intent is
                // built without an image path.
                if (captureHandler.d) {
                    val rawBytes = result.b
                    val width: Int = rawBytes.a.b
                    val height: Int = rawBytes.a.c
                    val rawRect = Rect(0, 0, width, height)
                    // The raw frame is wrapped as a YuvImage, with rawBytes.b as the format and
                    // null strides. It is then compressed to JPEG at quality 90 over the full
                    // width by height rectangle.
                    val yuv = YuvImage(
                        rawBytes.a.a, rawBytes.b, width, height,
                        null
                    )
                    val outputBaos = ByteArrayOutputStream()
                    yuv.compressToJpeg(rawRect, 90, outputBaos)
                    val rawBytesArray: ByteArray = outputBaos.toByteArray()
                    val bitmapFactoryOptions = BitmapFactory.Options()
                    // inSampleSize 2 decodes at half width and half height, a quarter of the
                    // pixels, so a 1280x720 frame becomes 640x360.
                    bitmapFactoryOptions.inSampleSize = 2
                    var bitmap: Bitmap = BitmapFactory.decodeByteArray(
                        rawBytesArray,
                        0,
                        rawBytesArray.size,
                        bitmapFactoryOptions
                    )
                    val rotationDegrees: Int = rawBytes.c
                    // Rotation applies only when nonzero, and the rotated copy replaces bitmap. At
                    // 90 degrees, the 640x360 image becomes 360x640.
                    if (rotationDegrees != 0) {
                        val rotateMatrix = Matrix()
                        rotateMatrix.postRotate(rotationDegrees.toFloat())
                        bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            rotateMatrix,
                            false
                        )
                    }
                    try {
                        // The file goes into the cache directory of captureHandler.a, with a
                        // generated name that starts with barcodeimage and ends in .jpg. It is
                        // written as JPEG at quality 100.
                        val file: File = File.createTempFile(
                            "barcodeimage",
                            ".jpg",
                            captureHandler.a.cacheDir
                        )
                        val fos = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        fileLocation = file.absolutePath
                    } catch (e: IOException) {
                        // On IOException fileLocation stays null. The result is still delivered,
                        // only without SCAN_RESULT_IMAGE_PATH.
                        Log.w("i", "Unable to create temporary file and store bitmap! $e")
                    }
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(524288)
                intent.putExtra("SCAN_RESULT", rawResult.a)
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.d.toString())
                val rawBytes2 = rawResult.b
                // Raw bytes are added only when present and nonempty.
                if (rawBytes2 != null && rawBytes2.size > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes2)
                }
                val metadata = rawResult.e
                // Each metadata entry is optional and added only when its key is present.
                // Orientation is read as any Number and stored as Int.
                if (metadata != null) {
                    if (metadata.containsKey(n_2.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata[n_2.UPC_EAN_EXTENSION].toString()
                        )
                    }
                    val orientation = metadata[n_2.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val ecLevel = metadata[n_2.ERROR_CORRECTION_LEVEL] as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }
                    val byteSegments =
                        metadata[n_2.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    byteSegments?.let { iterable ->
                        var i = 0
                        // Segments are numbered from 0 in iteration order, so two segments give
                        // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                        for (b in iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, b)
                            i++
                        }
                    }
                }
                fileLocation?.let { intent.putExtra("SCAN_RESULT_IMAGE_PATH", it) }
                // The result intent is set before captureHandler.a() is invoked on the next line.
                captureHandler.a.setResult(Activity.RESULT_OK, intent)
                captureHandler.a()
            }
            17 -> {
                val action = target as i6.d_2
                val attempt = argument as q5.i
                (action.c as nh.a1_2).O(attempt, 3)
            }
            18 -> {
                val action = target as sb.c_2
                val latch = argument as CountDownLatch
                // An Exception from the lookup or the call is swallowed, so the latch still counts
                // down and a thread waiting on it is not left blocked.
                try {
                    val runtimeHolder = action.h
                    val transportContext = (runtimeHolder.b as f7.j_2).b(c7.c_2.HIGHEST)
                    f7.u_2.a().d.f(transportContext, 1)
                } catch (e: Exception) {
                    /* ignore */
                }
                latch.countDown()
            }
            19 -> {
                val action = target as ContinueWatchingViewHolder
                val card = argument as View
                // Returns early unless action.a has focus and the actions are not already visible,
                // so a late-running post shows nothing on an unfocused card or over the actions.
                if (!action.a.hasFocus() || action.actionsVisible) return
                action.showInfoPanel()
                card.visibility = View.VISIBLE
                // The card starts fully transparent and 8 px lower, then animates to opaque at its
                // resting position over 180 ms.
                card.alpha = 0f
                card.translationY = 8f
                card.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(180)
                    .start()
            }
            20 -> {
                val action = target as HomeFocusController
                val snapshot = argument as ContentFocusSnapshot
                val area: HomeSection = snapshot.area

                val fragment = action.fragment as HomeFragment?
                if (fragment != null && fragment.G()) {
                    val rootView = fragment.W
                    if (rootView != null) {
                        val focusedView = rootView.findFocus()
                        // Focus is restored only when nothing is focused, the focused view is not
                        // shown, or ownsFocus rejects it. A visible view that the controller owns
                        // keeps focus.
                        if (focusedView == null || !focusedView.isShown || !action.ownsFocus(focusedView)) {
                            val row = action.rowFor(area)
                            val rowAdapter = row.adapter
                            val itemCount = rowAdapter?.c() ?: 0
                            // A row with no adapter or no items falls back to focusFirstAvailable,
                            // using the HomeUiState currently held by the view model.
                            if (itemCount <= 0) {
                                val currentState =
                                    (fragment.viewModelLazy.value as HomeViewModel).uiState.a.j() as HomeUiState
                                action.focusFirstAvailable(currentState)
                            } else {
                                val stableId: Number? = snapshot.stableId
                                var resolvedIndex = -1
                                // The stable id is resolved per area ordinal: 1 continue watching,
                                // 2 recent live, 3 top-10 movies, 4 top-10 series. Ordinal 0 or a
                                // missing owner keeps -1, and indexOfFirst also returns -1 when no
                                // item matches.
                                if (stableId != null) {
                                    val id = stableId.toLong()
                                    val owner = action.fragment as HomeFragment?
                                    val ordinal = area.ordinal
                                    if (owner != null && ordinal != 0) {
                                        resolvedIndex = when (ordinal) {
                                            1 -> owner.continueWatchingAdapter.items
                                                .indexOfFirst { ContinueWatchingIds.stableId(it) == id }
                                            2 -> owner.recentLiveAdapter.items
                                                .indexOfFirst { RecentLiveIds.stableId(it) == id }
                                            3 -> owner.top10MoviesAdapter.positionOf(id)
                                            4 -> owner.top10SeriesAdapter.positionOf(id)
                                            else -> throw NoWhenBranchMatchedException()
                                        }
                                    }
                                }
                                // When no index was resolved, the saved index is clamped into the
                                // row. With 5 items, saved index 7 becomes 4 and -2 becomes 0.
                                action.focusItem(
                                    row,
                                    if (resolvedIndex != -1) resolvedIndex
                                    else ClampUtil.clamp(snapshot.index, 0, itemCount - 1)
                                )
                            }
                        }
                    }
                }
            }
            21 -> {
                val action = target as ApiSource
                val panel = argument as View
                val fragment = action.owner as HomeFragment?
                if (fragment != null && fragment.binding != null && fragment.W != null &&
                    fragment.s0().findFocus() == null
                ) {
                    // The panel fades out over 220 ms only while the fragment still has a binding
                    // and a view, and nothing under s0() holds focus.
                    panel.animate().alpha(0f).setDuration(220).start()
                }
            }
            // 22 (a home card's info bubble) is app.home.ActionRunnable.
            23 -> {
                val task = target as Runnable
                val sampler = argument as t4.w_2
                try {
                    // sampler.c() runs in finally, so it follows the task even when the task
                    // throws. The exception still propagates.
                    task.run()
                } finally {
                    sampler.c()
                }
            }
            24 -> {
                val action = target as ApiSource
                val helper = argument as CategoryFocusHelper
                // The helper's first item goes to the callback. The finally block then clears
                // FocusMemory.pendingTarget only if it still equals LIVE_GRID, leaving any other
                // target alone, and it runs even if the callback throws.
                try {
                    (action.callback as LiveFragmentActions).invoke(helper.itemAt(0))
                } finally {
                    if (FocusMemory.pendingTarget == "LIVE_GRID") {
                        FocusMemory.pendingTarget = null
                    }
                }
            }
            25 -> {
                val action = target as tl.l_2
                val event = argument as ul.d_2
                action.B(event)
            }
            26 -> {
                val action = target as List<u5.a_2>
                val event = argument as v5.f_2
                // Each listener, in list order, receives event.e rather than the event itself.
                for (listener in action) {
                    listener.a(event.e)
                }
            }
            27 -> {
                val action = target as EpgChipController
                val chip = argument as View
                action.animateToView(chip)
            }
            28 -> {
                val action = target as Context
                val service = argument as EditText
                // as? gives null when the service is not an InputMethodManager, and the request is
                // then skipped. SHOW_IMPLICIT marks the request as one the user did not explicitly
                // ask for.
                val imm = action.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(service, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                // Opcodes without a branch end up here. The guard's condition is cast to
                // PlayerActivity2 and invoked, and its result is cast to Boolean. The
                // DispatchLambda runs only when that result is true.
                val action = target as GuardedAction
                val removeDuplicates = argument as DispatchLambda
                val cameraSelector = action.condition as PlayerActivity2
                val checkCameraUseCaseAdapterCompatibilityInvoke = cameraSelector.invoke() as Boolean
                if (checkCameraUseCaseAdapterCompatibilityInvoke) {
                    removeDuplicates.invoke()
                }
            }
        }
    }
}
