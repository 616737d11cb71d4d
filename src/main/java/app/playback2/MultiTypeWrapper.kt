/*
 * Lets one object stand behind many callback and stream interfaces by keeping a single target and
 * an integer kind. Each working method casts target to the type it needs, so calling a method that
 * does not match how the instance was built fails with a ClassCastException. Some constructors
 * take kind and target directly; others fix both: 9 with an empty LinkedHashSet, 16 with a pool, 3
 * with a wrapper around a TextView, and 25 with an unstable content provider client. Only
 * onAudioSinkError, notifyAudioEnded and toString branch on kind; the other methods depend on
 * target alone, and many interface methods are empty or return null.
 */
package app.playback2

import app.search.u2_2
import android.content.ContentProviderClient
import android.content.Context
import android.content.res.TypedArray
import android.database.Cursor
import android.drm.DrmManagerClient
import android.media.MediaCodec
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import android.system.Os
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.g0_2
import androidx.lifecycle.w_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import api.handles.t_2
import fd.n_2
import g2.d0_2
import app.home.focus.e0_2
import app.tasks.f3
import app.tasks.h3_2
import app.tasks.m1_2
import app.tasks.x_2
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicLong
import k5.o_2
import kj.c1
import kj.f0_2
import kj.l0
import kj.w0_2
import l1.a0_2
import l1.p_2
import l1.y_2
import n6.m_2
import app.cache.g2_2
import app.cache.v1_2
import q2.a1_2
import q2.b1_2
import q2.k1_2
import qj.l_2
import qj.m0_2
import tj.b0_2
import tj.h0_2
import tj.i0_2
import tj.j0
import tj.q0_2
import tj.u_2
import tj.z_2
import w1.r0_2

open class MultiTypeWrapper : n_2, m0_2, x_2, ik.k_2, a1_2, kb.a_2, l_2, g0_2<Any?>, e.b_2<Any?>,
    Continuation<Any?, Any?>, v1_2, n0.a_2, n2.k_2, m_2, n.j_2 {
    /**
     * Chooses the branch in the three methods that switch on it; it is set once by a constructor
     * and never changed.
     */
    @JvmField
    val kind: Int

    /**
     * Public and mutable, so reassigning it changes what every later call casts and works on.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor() {
        kind = 9
        target = LinkedHashSet<Any?>()
    }

    constructor(countObtained: Boolean) {
        kind = 16
        // Kind 16 wraps a pool built from the flag and a factory object; obtain draws items from
        // this pool.
        target = k5.n_2(countObtained, ef.g0_2(15))
    }

    constructor(view: TextView) {
        kind = 3
        target = i1.g_2(view)
    }

    constructor(context: Context, uri: Uri) {
        kind = 25
        // acquireUnstableContentProviderClient returns null when no provider matches the uri,
        // which is why close and u accept a null target.
        target = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    private fun resetCounters() {
    }

    private fun clearState() {
    }

    private fun reset() {
    }

    override fun A() {
    }

    override fun C(value: Any?, descriptor: z_2?): Any? {
        return null
    }

    override fun D(classRef: pk.b_2?, name: pk.f_2?): ik.k_2? {
        return null
    }

    override fun E(menu: n.l_2?) {
        // Passes the menu to the callback held by the action menu view; nothing happens when no
        // callback is set.
        val callback: h5.d_2? = (target as ActionMenuView).K
        callback?.E(menu)
    }

    @Throws(IOException::class)
    override fun F(length: Int, buffer: ByteArray?): Int {
        var n = 0
        var count = 0
        while (n < length) {
            count = (target as InputStream).read(buffer, n, length - n)
            if (count == -1) break
            n += count
        }
        // A zero length skips the loop and leaves count at 0, so the method returns 0 instead of
        // throwing.
        if (n == 0 && count == -1) {
            throw n6.l_2()
        }
        return n
    }

    /**
     * Finds the entry that owns the given menu and schedules work for the entry after it, 200 ms
     * from now.
     */
    override fun G(menu: n.l_2?, item: n.n_2?) {
        val popup = target as n.f_2
        val handler: Handler = popup.w
        // Clearing with a null token removes every pending post on this handler, so only the post
        // made below remains scheduled.
        handler.removeCallbacksAndMessages(null)
        val entries = popup.y
        val size = entries.size
        var index = -1
        for (i in 0 until size) {
            if (menu === (entries[i] as n.e_2).b) {
                index = i
                break
            }
        }
        // If the menu belongs to no entry, the handler stays cleared and nothing is scheduled.
        if (index == -1) {
            return
        }
        // For the last entry the new index equals the size, so nextEntry is null and the posted
        // runnable receives null.
        index++
        val nextEntry: n.e_2? = if (index < entries.size) entries[index] as n.e_2 else null
        // The menu is the post's token, so h can cancel exactly this post with
        // removeCallbacksAndMessages(menu).
        handler.postAtTime(ai.b_2(this, nextEntry, item, menu, 4), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun H(descriptor: q0_2?, data: Any?): Any? {
        return null
    }

    override fun I(descriptor: b0_2?, data: Any?): Any? {
        return null
    }

    /**
     * J, i and l all delegate to r, so these descriptor types produce the same kind of object.
     */
    override fun J(descriptor: i0_2, data: Any?): Any? {
        return r(descriptor, data)
    }

    override fun K(bundle: Bundle) {
        val logger = target as ab.b_2
        // The event is dropped when bb.a_2.c contains clx, when bb.a_2.b contains _ae, or when the
        // bundle has any key listed in bb.a_2.d; otherwise it is sent under clx and _ae.
        if (bb.a_2.c.contains("clx")) return
        if (bb.a_2.b.contains("_ae") ||
            bb.a_2.d.any { bundle.containsKey(it as String) }
        ) {
            return
        }
        // The caller's bundle is changed in place, so the caller also sees _r afterwards.
        bundle.putLong("_r", 1L)
        logger.a.a.zzb("clx", "_ae", bundle)
    }

    override fun L(value: Any?) {
        val owner = value as w_2?
        val dialogFragment = target as p_2
        // Work happens only when a non-null owner arrives and the fragment's y0 flag is set.
        if (owner != null && dialogFragment.y0) {
            val view: View = dialogFragment.g0()
            // A view that already has a parent is rejected with an exception before C0 is touched.
            if (view.parent != null) {
                throw IllegalStateException("DialogFragment can not be attached to a container view")
            }
            // If C0 is null, the view is left unattached and no error is raised.
            if (dialogFragment.C0 != null) {
                if (l1.q0_2.L(3)) {
                    Log.d("FragmentManager", "DialogFragment $this setting the content view on ${dialogFragment.C0}")
                }
                dialogFragment.C0.setContentView(view)
            }
        }
    }

    open fun addListener(dispatcher: j2.d_2?) {
    }

    /**
     * Synchronized on this wrapper, so removals do not interleave with other synchronized calls on
     * the same instance.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    open fun removeRoute(route: em.m0_2) {
        (target as LinkedHashSet<Any?>).remove(route)
    }

    open fun getCurrentSession(): f2.a_2? {
        return null
    }

    open fun getDrmSession(): j2.b_2? {
        // Returns target cast to the session type without a check; the result can be null.
        return target as j2.b_2?
    }

    open fun getDrmUuid(): UUID {
        return w1.f_2.a
    }

    open fun getRevision(): Int {
        return 1
    }

    open fun releaseChildren() {
        (target as a0_2).C.S()
    }

    /** Takes an idle instance from the pool, or creates a new one when none is left. */
    open fun obtain(): o_2 {
        val pool = target as k5.n_2
        val idle = pool.d
        // Idle items come from the front, so they are reused in the order they were stored.
        var item: Any? = if (idle.isEmpty()) null else idle.removeFirst()
        if (item == null) {
            item = pool.b.invoke(pool)
        }
        // The counter moves only when the pool's a flag is set and c is non-null. It counts every
        // obtain, whether the item was reused or newly made.
        if (pool.a) {
            val counter: AtomicLong? = pool.c
            counter?.incrementAndGet()
        }
        return item as o_2
    }

    open fun onAudioSinkError(audioSinkError: Exception?) {
        // Kind 4 reads the dispatcher from the FFmpeg decoder renderer, and every other kind
        // expects an e0_2 target. Either way the error is logged, and it is posted only if the
        // dispatcher has a handler; without one, only the log remains.
        when (kind) {
            4 -> {
                z1.k_2.p("DecoderAudioRenderer", "Audio sink error", audioSinkError)
                val eventDispatcher: fb.p_2 = (target as androidx.media3.decoder.ffmpeg.c_2).H
                val handler = eventDispatcher.b as Handler?
                handler?.post(i2.i(eventDispatcher, audioSinkError, 1))
            }
            else -> {
                z1.k_2.p("MediaCodecAudioRenderer", "Audio sink error", audioSinkError)
                val eventDispatcher: fb.p_2 = (target as e0_2).U0
                val handler = eventDispatcher.b as Handler?
                handler?.post(i2.i(eventDispatcher, audioSinkError, 1))
            }
        }
    }

    open fun notifyAudioEnded() {
        // Kind 4 ignores the call; every other kind calls the W listener if one is set.
        when (kind) {
            4 -> {
            }
            else -> {
                val listener: d0_2? = (target as e0_2).W
                listener?.a()
            }
        }
    }

    /**
     * Counts down H. The call that reaches zero gathers every child's track groups into one flat
     * array in child order, stores it in I, and then notifies G. For example, children with 2 and
     * 3 groups give a 5-element array with the first child's groups at positions 0 and 1.
     */
    open fun buildTrackGroups() {
        val period = target as k2.k_2
        // Calls that leave H above zero return here; only the call that brings it to zero or below
        // goes on to build.
        if (--period.H > 0) return
        // The first pass only sizes the array, so the second pass can fill it by index without
        // resizing.
        var totalGroups = 0
        for (track in period.J) {
            // Every read of Y is preceded by a call to v on the same track.
            track.v()
            val mediaPeriodTrackSelectionTrackGroupArray = track.Y
            val length = mediaPeriodTrackSelectionTrackGroupArray.a
            totalGroups += length
        }
        val allTrackGroups = arrayOfNulls<r0_2>(totalGroups)
        var j = 0
        for (track in period.J) {
            track.v()
            val mediaPeriodTrackSelectionTrackGroupArray = track.Y
            val trackCount = mediaPeriodTrackSelectionTrackGroupArray.a
            for (i in 0 until trackCount) {
                track.v()
                allTrackGroups[j++] = track.Y.a(i)
            }
        }
        // The filled array is spread into the vararg constructor of k1_2.
        period.I = k1_2(*allTrackGroups)
        period.G.w(period)
    }

    override fun a(descriptor: u_2?, data: Any?): Any? {
        return null
    }

    open fun removeListener(dispatcher: j2.d_2?) {
    }

    override fun b(params: Bundle?) {
        val codec: MediaCodec = (target as MediaCodec)
        codec.setParameters(params)
    }

    open fun isSupportedFormat(format: String?): Boolean {
        return false
    }

    override fun c(index: Int, info: f2.b_2, presentationTimestampUs: Long, flags: Int) {
        val codec: MediaCodec = (target as MediaCodec)
        // The offset is fixed at 0, and the crypto details come from info.i.
        codec.queueSecureInputBuffer(index, 0, info.i, presentationTimestampUs, flags)
    }

    open fun trace(sectionName: String?, runnable: Runnable) {
        val tracer: k5.m_2 = k5.m_2.c
        val section: Any?
        // The tracing branch is switched off by a constant flag, so the no-op section is used.
        if (!java.lang.Boolean.FALSE) {
            section = k5.d_2.a
        } else {
            val threads: k5.p_2 = tracer.b
            val currentThread = Thread.currentThread()
            val id = currentThread.id
            var tracingData = threads.w
            val otherData = threads.x
            // Two cached thread records, w and x, are checked against the current thread id. On a
            // miss a new record becomes w and the old w moves to x, so the last two threads stay
            // cached.
            if (tracingData == null || tracingData.f != id) {
                if (otherData != null && otherData.f == id) {
                    tracingData = otherData
                } else {
                    val tid = Os.gettid().toLong()
                    tracingData = threads.f(currentThread.name, id, tid)
                    threads.x = threads.w
                    threads.w = tracingData
                }
            }
            val event: ic.o_2 = tracingData.e
            event.b = k5.e_2.k
            event.c = k5.d_2.a
            val message: ic.o_2 = tracingData.e
            val builder = message.b as nm.d_2
            val fragment = target as y_2
            builder.b()
            builder.b()
            if (fragment.P != null) {
                builder.b()
            }
            if (fragment.u() != null) {
                builder.b()
            }
            val idValue = fragment.N
            // A zero N adds no builder step.
            if (idValue != 0) {
                Integer.toHexString(idValue)
                builder.b()
            }
            (message.b as nm.d_2).l()
            section = message.c as AutoCloseable
        }
        // The runnable runs inside try, so the section is released in finally whether it returns
        // normally or throws.
        try {
            runnable.run()
        } catch (e: Throwable) {
            sectionName + ".exception"
            nm.l_2.M(tracer, e)
            throw NullPointerException()
        } finally {
            // The section is released according to its runtime type; a value of any other type
            // makes finally throw IllegalArgumentException.
            when (section) {
                is AutoCloseable -> section.close()
                is ExecutorService -> u2_2.A(section)
                is TypedArray -> section.recycle()
                is MediaMetadataRetriever -> section.release()
                is MediaDrm -> section.release()
                is DrmManagerClient -> section.release()
                is ContentProviderClient -> section.release()
                else -> throw IllegalArgumentException()
            }
        }
    }

    override fun close() {
        // A null client, left when no provider was found, makes close do nothing.
        val provider = target as ContentProviderClient?
        provider?.release()
    }

    override fun d(index: Int, size: Int, presentationTimestampUs: Long, flags: Int) {
        val codec: MediaCodec = (target as MediaCodec)
        // Queues size bytes from buffer index at offset 0, with no crypto info, unlike c.
        codec.queueInputBuffer(index, 0, size, presentationTimestampUs, flags)
    }

    override fun e(descriptor: tj.y_2?, data: Any?): Any? {
        return null
    }

    override fun f(result: Any?) {
        // Pairs the result with the most recent pending request by popping from the end of F, so
        // requests are matched last-in first-out. An empty queue or an unknown fragment logs a
        // warning and drops the result.
        val activityResult = result as e.a_2
        val fragmentManager = target as l1.q0_2
        val requestResult = fragmentManager.F.pollLast() as l1.m0_2?
        if (requestResult == null) {
            Log.w(
                "FragmentManager",
                "No Activities were started for result for $this"
            )
            return
        }
        val fragmentWho = requestResult.a
        val requestCode = requestResult.b
        val fragment = fragmentManager.c.A(fragmentWho)
        if (fragment == null) {
            Log.w(
                "FragmentManager",
                "Activity result delivered for unknown Fragment $fragmentWho"
            )
            return
        }
        fragment.K(requestCode, activityResult.a, activityResult.b)
    }

    override fun flush() {
    }

    override fun g(descriptor: tj.w_2?, data: Any?): Any? {
        return null
    }

    override fun h(menu: n.l_2?, item: MenuItem?) {
        (target as n.f_2).w.removeCallbacksAndMessages(menu)
    }

    override fun i(descriptor: tj.i, data: Any?): Any? {
        return r(descriptor, data)
    }

    override fun j() {
    }

    override fun k(name: pk.f_2?, classRef: pk.b_2?, entryName: pk.f_2?) {
    }

    override fun l(descriptor: j0, data: Any?): Any? {
        return r(descriptor, data)
    }

    @Throws(IOException::class)
    override fun m(): Int {
        return (x().toInt() shl 8) or x()
            .toInt()
    }

    @Suppress("UNCHECKED_CAST")
    override fun n(menu: n.l_2?, item: MenuItem?): Boolean {
        val listener: o.m_2? = (target as ActionMenuView).P
        if (listener != null) {
            for (provider in ((listener as g2_2).b as Toolbar).W.c as CopyOnWriteArrayList<l1.j0>) {
                if (provider.a.q()) {
                    return true
                }
            }
        }
        return false
    }

    override fun o(name: pk.f_2?, value: Any?) {
    }

    override fun p(name: pk.f_2?, value: uk.f_2?) {
    }

    override fun q(descriptor: t_2?, data: Any?): Any? {
        return null
    }

    override fun r(descriptor: qj.t_2, data: Any?): Any? {
        // Builds an f0_2 from the container held in target and the descriptor; J, i and l reuse
        // this method.
        return f0_2(target as kj.d0_2, descriptor)
    }

    override fun s(source: b1_2?) {
        // Forwards the period to G.s.
        val period = target as k2.k_2
        period.G.s(period)
    }

    override fun shutdown() {
    }

    @Throws(IOException::class)
    override fun skip(count: Long): Long {
        val stream = target as InputStream
        if (count < 0L) {
            return 0L
        }
        var remaining = count
        while (remaining > 0L) {
            // stream.skip may return 0 before the end, so a single read then checks whether the
            // stream has ended or one more byte can be consumed. For example, if skip returns 0
            // but read succeeds, 1 byte is counted and the loop tries again.
            var skipped = stream.skip(remaining)
            if (skipped <= 0L) {
                if (stream.read() == -1) {
                    break
                }
                skipped = 1L
            }
            remaining -= skipped
        }
        // This is less than count only when the stream ended early.
        return count - remaining
    }

    override fun start() {
    }

    override fun t(value: h3_2?) {
        // Under the lock on session.e, d is updated only when value is an f3. The action is then
        // applied to b and c, so both steps happen together for other code that locks the same
        // object.
        val holder: h5.d_2 = (target as m1_2).f
        val session = holder.a as a2.q_2
        val positionInfo: f3? = if (value is f3) value else null
        val action: bj.c_2 = bh.v1_2(value, 4)
        synchronized(session.e as u9.f_2) {
            if (positionInfo != null) {
                session.d = positionInfo
            }
            action.invoke(session.b as j4.w_2, session.c as j4.w_2)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // The task argument is ignored; the callable's result is returned, and anything it throws
        // propagates.
        val callback: Callable<*> = (target as Callable<*>)
        return callback.call()
    }

    override fun toString(): String {
        // Kind 8 prints the owner followed by the key set of the map read from it.
        return when (kind) {
            8 -> {
                val owner = target as dk.r_2
                "$owner: " + (android.support.v4.media.session.b_2.t(owner.y, dk.r_2.C[0]) as Map<*, *>).keys
            }
            else -> {
                super.toString()
            }
        }
    }

    override fun u(url: Uri?, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        return try {
            // A null client returns null without querying. The selection is always "query = ?", so
            // selectionArgs supplies the value bound to that placeholder.
            val provider = (target as ContentProviderClient?) ?: return null
            provider.query(url, projection, "query = ?", selectionArgs, null, null)
        } catch (exception: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", exception)
            null
        }
    }

    override fun v(descriptor: tj.h_2?, data: Any?): Any? {
        return null
    }

    @Throws(IOException::class)
    override fun x(): Short {
        // Returns the byte as a value from 0 to 255; end of stream throws n6.l_2 instead of
        // returning -1.
        val inByte = (target as InputStream).read()
        if (inByte == -1) {
            throw n6.l_2()
        } else {
            return inByte.toShort()
        }
    }

    override fun y(descriptor: h0_2, data: Any?): Any? {
        val container = target as kj.d0_2
        // The accessor count ranges from 0 to 2. Together with the f flag it picks one of six
        // classes: for example, f set with only J present gives a count of 1 and kj.j0, while f
        // clear with both present gives c1.
        val accessorCount = (if (descriptor.J != null) 1 else 0) + (if (descriptor.K != null) 1 else 0)
        if (descriptor.f) {
            when (accessorCount) {
                0 -> return kj.h0_2(container, descriptor)
                1 -> return kj.j0(container, descriptor)
                2 -> return l0(container, descriptor)
            }
        } else {
            when (accessorCount) {
                0 -> return w0_2(container, descriptor)
                1 -> return kj.z0_2(container, descriptor)
                2 -> return c1(container, descriptor)
            }
        }
        throw aj.a_2("Unsupported property: $descriptor")
    }

    override fun z(name: pk.f_2): ik.l_2? {
        // Only a name whose b() is exactly "b" yields a new jk.b_2 over this wrapper; any other
        // name returns null.
        return if ("b" == name.b()) jk.b_2(this, 2) else null
    }
}
