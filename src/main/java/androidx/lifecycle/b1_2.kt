/*
 * Each method casts the five untyped slots to the types its own role stores, so it works only on
 * an instance built by the constructor for that kind. The flex-layout methods share state across
 * calls. Source holds the container, key the per-item frozen flags, delegate the item-to-line
 * index, target the packed measure specs and store the packed measured sizes. determineMainSize
 * allocates the frozen flags that expandFlexItems and shrinkFlexItems then index.
 * clearFlexLinesFrom expects the ensure methods to have allocated the index and spec arrays. The
 * resolve methods never change a context in place: resolve, restrict and putMemo each build a
 * fresh kind 14 instance carrying memos, options, restriction, trace and cycle markers.
 */
package androidx.lifecycle

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.datastore.preferences.protobuf.j1_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import repository.CacheManager
import cachestore.SeriesListToken
import com.debridxtream.tv.R
import com.google.android.gms.internal.firebase_auth_api.zzah
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRegistrar
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import com.renvalor.debridxtreamiptv.data.model.LiveCacheData
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import epgcount.CountProgramsBlock
import epginsert.InsertProgramsBlock
import epgparse.EpgStreamParser
import app.db.iptv.EpgDao
import epgstore.EpgDaoImpl
import epgstore.ReplaceGenerationBlock
import heap.HeapMonitor
import heap.HeapTier
import home.HomeRowAction
import home.HomeRowsAdapter
import home.HomeScreen
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mapping.EpgMapper
import app.cache.p2
import outcome.RepoFailure
import outcome.RepoResult
import outcome.RepoSuccess
import profile.ProviderProfile
import repository.EpgBatchCallback
import repository.EpgStartComparator
import repository.EpgSyncTask
import repository.LiveCacheHolder
import repository.ReadCacheTask
import repository.XtreamCredentials
import tl.s1_2
import trace.MemoryTrace
import app.stream.l1_2
import app.stream.q1_2

/**
 * One class plays many roles, and `kind` says which one. Every constructor gives the five slots
 * (source, key, delegate, target, store) a different meaning. Each method casts the slots to the
 * types its own role stores, so calling a method that belongs to another role fails with
 * ClassCastException. The constructors set these kinds: 0 (lazy ViewModel), 1 (event times and
 * cues), 2, 4 (request builder), 7 (declared-dependency checks), 8, 9, 12 (per-target document
 * changes), 14 (resolve context), 15 (saved values), 16 (flex layout), 17 (EPG and
 * live data), 21 (cache files) and 22.
 */
class b1_2 : Lazy<Any?>, v3.f_2, gb.e_2, gb.c_2, ik.k_2 {
    // Selects which of the roles below this instance plays.
    @JvmField
    val kind: Int

    /**
     * First slot. It holds the flex container for kind 16 and the parsed URL for kind 4. Kind 7
     * keeps its declared direct dependencies here, kind 0 the model class, kind 1 the cue root,
     * kind 12 the i2.e_2 holder, kind 14 the memo table and kind 15 the saved-value map.
     */
    @JvmField
    var source: Any? = null

    /**
     * Second slot. It holds the frozen-item flags for kind 16 and the HTTP method for kind 4. Kind
     * 7 keeps its declared provider dependencies here, kind 1 the sorted event times, kind 12 the
     * per-target states, kind 14 the options and kind 0 the store supplier.
     */
    @JvmField
    var key: Any? = null

    /**
     * Third slot. It holds the item-to-flex-line index for kind 16 and the header builder for kind
     * 4. Kind 7 keeps its deferred dependencies here, kind 1 the global styles, kind 12 the
     * updated documents, kind 14 the child restriction and kind 15 the map of flows that
     * setSavedValue updates.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Fourth slot. It holds the packed measure specs for kind 16 and the request body for kind 4.
     * Kind 7 keeps its set dependencies here, kind 1 the region map, kind 12 the
     * document-to-target map, kind 14 the resolve trace, kind 15 a second flow map and kind 9 the
     * lazily started job.
     */
    @JvmField
    var target: Any? = null

    /**
     * Fifth slot. It holds the packed measured sizes for kind 16 and the tag map for kind 4. Kind
     * 7 keeps the container that lookups forward to, kind 1 the encoded images, kind 14 the cycle
     * markers and kind 0 the cached value, which stays null until first read.
     */
    @JvmField
    var store: Any? = null

    /**
     * Sets only the kind and leaves every slot null, so any method used later has to find its slot
     * filled by other code first.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Copies the five values into the slots in order. resolve, restrict and putMemo build their
     * kind 14 contexts this way, passing memos, options, restriction, trace and cycle markers.
     */
    constructor(o1: Any?, o2: Any?, o3: Any?, o4: Any?, o5: Any?, kind: Int) {
        this.kind = kind
        this.source = o1
        this.key = o2
        this.delegate = o3
        this.target = o4
        this.store = o5
    }

    /**
     * Sets kind 4 only; the flag is not read and every slot stays null, unlike the no-argument
     * request constructor.
     */
    constructor(z: Boolean) {
        kind = 4
    }

    // Kind 21 (the cache files of the active provider) is repository.CacheHelper.
    constructor(source: String, c1: String, d1: String, e: yf.o_2) {
        // Kind 22 keeps the three strings in source, key and delegate and the yf.o_2 in target;
        // store stays null.
        kind = 22
        this.source = source
        key = c1
        delegate = d1
        target = e
    }

    constructor(map: Map<String, Any?>) {
        kind = 15
        // The initial values are copied into a new mutable map, so later writes made by
        // setSavedValue never reach the caller's map.
        this.source = map.toMutableMap()
        key = LinkedHashMap<Any?, Any?>()
        this.delegate = LinkedHashMap<Any?, Any?>()
        target = LinkedHashMap<Any?, Any?>()
        // The three empty maps are filled by other code; setSavedValue reads delegate and target
        // as flows keyed by the same names as source.
        store = l1.h0_2(this, 1)
    }

    // Kind 17 (the live repository: live categories and streams, short EPG, EPG reads and sync) is
    // repository.LiveRepository.
    constructor(b: KClass<*>, c1: () -> Any?, d1: () -> Any?, e: () -> Any?) {
        // Keeps the class and three suppliers; none of the suppliers runs until value is first
        // read, and isInitialized reports false until then.
        kind = 0
        source = b
        key = c1
        delegate = d1
        target = e
    }

    constructor(b: gb.b_2, f1: gb.c_2) {
        // Sorts every declared dependency into a set by its injection code c and flag b. Injection
        // 0 goes to the set dependencies when b is 2 and to the direct ones otherwise. Injection 2
        // goes to the deferred dependencies, and any other code goes to the set providers when b
        // is 2 or to the providers otherwise. For example, injection 1 with b 1 lands in
        // providerInterfaces.
        kind = 7
        val directInterfaces = HashSet<gb.s_2<*>>()
        val providerInterfaces = HashSet<gb.s_2<*>>()
        val deferredInterfaces = HashSet<gb.s_2<*>>()
        val setInterfaces = HashSet<gb.s_2<*>>()
        val setProviderInterfaces = HashSet<gb.s_2<*>>()
        for (dependency in b.c as Set<gb.k_2>) {
            val injection = dependency.c
            val isSet = dependency.b == 2
            val qualified = dependency.a
            if (injection == 0) {
                if (isSet) setInterfaces.add(qualified) else directInterfaces.add(qualified)
            } else if (injection == 2) {
                deferredInterfaces.add(qualified)
            } else if (isSet) {
                setProviderInterfaces.add(qualified)
            } else {
                providerInterfaces.add(qualified)
            }
        }
        // A non-empty b.g adds dc.a_2 to the direct set, so a(dc.a_2) passes the declaration
        // check; a() then returns a gb.t_2 instead of the container's value.
        if (!(b.g as Set<*>).isEmpty()) {
            directInterfaces.add(gb.s_2.a(dc.a_2::class.java))
        }
        // Each set is wrapped unmodifiable, so the later contains checks see exactly what was
        // declared here.
        this.source = Collections.unmodifiableSet(directInterfaces)
        this.key = Collections.unmodifiableSet(providerInterfaces)
        this.delegate = Collections.unmodifiableSet(deferredInterfaces)
        this.target = Collections.unmodifiableSet(setInterfaces)
        Collections.unmodifiableSet(setProviderInterfaces)
        store = f1
    }

    constructor(h: wl.h_2, a: s1.a_2) {
        // Kind 9 builds a shared flow with wl.z0_2.a, wraps it with af.g_2 into a q1_2 held in
        // delegate, and keeps the raw flow in key.
        kind = 9
        source = ch.r_2(11, 0.toByte())
        val sharedFlow = wl.z0_2.a(1, Int.MAX_VALUE, vl.a_2.SUSPEND)
        key = sharedFlow
        delegate = q1_2(sharedFlow, af.g_2(this, null))
        // The job is created with tl.d0_2.LAZY, so it waits until something starts it; ah.k_2 is
        // attached to run when it completes.
        val job: s1_2 = tl.e0_2.w(a, null, tl.d0_2.LAZY, ag.b_2(h, this, null, 26), 1)
        job.invokeOnCompletion(ah.k_2(this, 12))
        target = job
        store = a6.i(ag.b_2(this, null, 25))
    }

    constructor(b: b4.c_2, map: HashMap<*, *>, e: HashMap<*, *>, f1: HashMap<*, *>) {
        // Kind 1 asks the root to add every event time into a TreeSet, which drops duplicates and
        // sorts them ascending. The times are then copied into a LongArray that c, e and l index.
        // For example, reported times 5, 1, 5 and 3 become [1, 3, 5].
        kind = 1
        source = b
        target = e
        store = f1
        // The style map is wrapped unmodifiable, so g can pass it on without it being changed
        // through this instance.
        delegate = Collections.unmodifiableMap(map)
        val treeSet = TreeSet<Long>()
        b.d(treeSet, false)
        val longArray = LongArray(treeSet.size)
        var idx = 0
        for (v in treeSet) longArray[idx++] = v
        key = longArray
    }

    constructor(b: i2.e_2) {
        // Kind 12 starts four empty maps: key holds the state of each target, delegate the updated
        // documents, target the document-to-target ids and store a fourth map. The i2.e_2 in
        // source supplies target data.
        kind = 12
        key = HashMap<Any, Any>()
        this.delegate = HashMap<Any, Any>()
        this.target = HashMap<Any, Any>()
        store = HashMap<Any, Any>()
        source = b
    }

    constructor(b: q7.a_2) {
        // Kind 16 stores only the container; the frozen, index and cache arrays start null and are
        // allocated on demand.
        kind = 16
        source = b
    }

    constructor(b: ck.a_2, c1: ck.f_2, d1: Lazy<*>) {
        // The same lazy value goes into both delegate and target, and the nc.f_2 in store is wired
        // back to this instance and to c1.
        kind = 2
        source = b
        key = c1
        delegate = d1
        target = d1
        val f_ = nc.f_2()
        f_.a_3 = this
        f_.b = c1
        val f_2 = u9.f_2()
        f_.c = fb.p_2(f_2)
        store = f_
    }

    constructor() {
        // Kind 4 defaults to GET with an empty tag map and an empty header builder; url must still
        // be called before build.
        kind = 4
        store = LinkedHashMap<Any?, Any?>()
        key = "GET"
        delegate = em.s_2(0, false)
    }

    constructor(p2c: p2, p2d: p2, e: pk.f_2, f1: ArrayList<*>) {
        // The same p2 goes into source and key; j() and the forwarding overrides read it from
        // those slots.
        kind = 8
        key = p2c
        delegate = p2d
        target = e
        store = f1
        source = p2c
    }

    /**
     * Splits items from fromIndex into lines and measures each visible child. It stores the line
     * list in result.b and the combined measured state in result.a. Lines are appended to
     * existingLines when one is given. A positive toIndex plus needsCalcAmount ends the walk
     * early, once the line holding toIndex exists and enough cross size has been laid out after
     * it.
     */
    fun calculateFlexLines(
        result: e4.f_2,
        mainMeasureSpec: Int,
        crossMeasureSpec: Int,
        needsCalcAmount: Int,
        fromIndex: Int,
        toIndex: Int,
        existingLines: MutableList<q7.c_2>?,
    ) {
        val container = source as q7.a_2
        val isMainHorizontal = container.j()
        val mainMode = View.MeasureSpec.getMode(mainMeasureSpec)
        val mainSize = View.MeasureSpec.getSize(mainMeasureSpec)
        // Lines that already exist are kept, and new ones go after them, so clearFlexLinesFrom
        // must trim the list before a partial recalculation.
        val flexLines: MutableList<q7.c_2> = existingLines ?: ArrayList()
        result.b = flexLines
        // A toIndex of -1 counts as already reached, so only the needsCalcAmount check can end the
        // loop early.
        var reachedToIndex = toIndex == -1
        val mainPaddingStart = if (isMainHorizontal) container.paddingStart else container.paddingTop
        val mainPaddingEnd = if (isMainHorizontal) container.paddingEnd else container.paddingBottom
        val crossPaddingStart = if (isMainHorizontal) container.paddingTop else container.paddingStart
        val crossPaddingEnd = if (isMainHorizontal) container.paddingBottom else container.paddingEnd
        var flexLine = q7.c_2()
        flexLine.o = fromIndex
        val mainPadding = mainPaddingStart + mainPaddingEnd
        // The running main size e starts at the main-axis padding, so the overflow test compares a
        // padded total with mainSize.
        flexLine.e = mainPadding
        val childCount = container.flexItemCount
        var largestSizeInCross = Int.MIN_VALUE
        var childState = 0
        var sumCrossSize = 0
        var indexInFlexLine = 0
        var i = fromIndex
        while (i < childCount) {
            val child = container.c(i)
            // A missing child takes no space, but if it is the last index the open line is still
            // closed, as long as it holds items.
            if (child == null) {
                if (i == childCount - 1 && flexLine.a() != 0) {
                    addFlexLine(flexLines, flexLine, i, sumCrossSize)
                }
            } else if (child.visibility == View.GONE) {
                // A GONE child is counted into the line's item counts without being measured, so
                // index ranges such as o + h still cover it.
                flexLine.i++
                flexLine.h++
                if (i == childCount - 1 && flexLine.a() != 0) {
                    addFlexLine(flexLines, flexLine, i, sumCrossSize)
                }
            } else {
                // For a compound button, a minimum of -1 is replaced by the drawable's minimum.
                // For example, a width of -1 with a 48-pixel drawable passes 48 to q(); a null
                // drawable gives 0.
                if (child is CompoundButton) {
                    val buttonParams = child.layoutParams as q7.b_2
                    var minWidth = buttonParams.m()
                    var minHeight = buttonParams.D()
                    val drawable: Drawable? = child.buttonDrawable
                    val drawableMinWidth = drawable?.minimumWidth ?: 0
                    val drawableMinHeight = drawable?.minimumHeight ?: 0
                    if (minWidth == -1) minWidth = drawableMinWidth
                    buttonParams.q(minWidth)
                    if (minHeight == -1) minHeight = drawableMinHeight
                    buttonParams.v(minHeight)
                }
                val flexItem = child.layoutParams as q7.b_2
                // Items whose i() is 4 are listed in n; when the container's alignItems is not 4,
                // stretchViews stretches only these.
                if (flexItem.i() == 4) {
                    flexLine.n.add(i)
                }
                var childMainSize = if (isMainHorizontal) flexItem.o() else flexItem.g()
                // When x() is set and the main spec is EXACTLY, the item takes that fraction of
                // the main size. For example, 0.25 of 800 gives 200.
                if (flexItem.x() != -1.0f && mainMode == View.MeasureSpec.EXACTLY) {
                    childMainSize = Math.round(flexItem.x() * mainSize)
                }
                val childMainMeasureSpec: Int
                // On a horizontal main axis, container.d makes the width spec and container.g the
                // height spec. The cross spec also subtracts sumCrossSize, the cross space used by
                // earlier lines.
                if (isMainHorizontal) {
                    childMainMeasureSpec = container.d(
                        mainMeasureSpec,
                        mainPadding + flexItem.s() + flexItem.B(),
                        childMainSize,
                    )
                    val childCrossMeasureSpec = container.g(
                        crossMeasureSpec,
                        crossPaddingStart + crossPaddingEnd + flexItem.u() + flexItem.r() + sumCrossSize,
                        flexItem.g(),
                    )
                    child.measure(childMainMeasureSpec, childCrossMeasureSpec)
                    updateMeasureCache(i, childMainMeasureSpec, childCrossMeasureSpec, child)
                } else {
                    val childCrossMeasureSpec = container.d(
                        crossMeasureSpec,
                        crossPaddingStart + crossPaddingEnd + flexItem.s() + flexItem.B() + sumCrossSize,
                        flexItem.o(),
                    )
                    childMainMeasureSpec = container.g(
                        mainMeasureSpec,
                        mainPadding + flexItem.u() + flexItem.r(),
                        childMainSize,
                    )
                    child.measure(childCrossMeasureSpec, childMainMeasureSpec)
                    updateMeasureCache(i, childCrossMeasureSpec, childMainMeasureSpec, child)
                }
                // The container and checkSizeConstraints see the measured child before the wrap
                // decision, so clamped sizes count toward overflow.
                container.i(child, i)
                checkSizeConstraints(child, i)
                childState = View.combineMeasuredStates(childState, child.measuredState)
                val currentMainSize = flexLine.e
                var childMainSizeWithMargins =
                    (if (isMainHorizontal) child.measuredWidth else child.measuredHeight) +
                        (if (isMainHorizontal) flexItem.s() else flexItem.u()) +
                        (if (isMainHorizontal) flexItem.B() else flexItem.r())
                val lineCount = flexLines.size
                var startNewLine = false
                // A flexWrap of 0 never breaks a line. Otherwise E() forces a break, and an
                // overflow breaks only while the main spec is bounded and the maxLine limit allows
                // another line.
                if (container.flexWrap != 0) {
                    if (flexItem.E()) {
                        startNewLine = true
                    } else if (mainMode != View.MeasureSpec.UNSPECIFIED) {
                        val maxLine = container.maxLine
                        // maxLine -1 means no limit. With maxLine 3 and one finished line, 3 > 2
                        // permits a break; with two finished lines, 3 > 3 fails and items keep
                        // adding to the last line.
                        if (maxLine == -1 || maxLine > lineCount + 1) {
                            val decoration = container.f(child, i, indexInFlexLine)
                            if (decoration > 0) {
                                childMainSizeWithMargins += decoration
                            }
                            // A decoration width from container.f counts toward the test. For
                            // example, mainSize 800, a line at 700 and a child of 150 give 850 >
                            // 800, so a new line starts.
                            if (mainSize < currentMainSize + childMainSizeWithMargins) {
                                startNewLine = true
                            }
                        }
                    }
                }
                if (startNewLine) {
                    // The open line ends at the previous index, and its cross size is added to
                    // sumCrossSize before the child is measured again for the new line.
                    if (flexLine.a() > 0) {
                        addFlexLine(flexLines, flexLine, if (i > 0) i - 1 else 0, sumCrossSize)
                        sumCrossSize += flexLine.g
                    }
                    if (isMainHorizontal) {
                        // A child whose cross size is -1 is measured again because the cross space
                        // left shrank by the line just closed.
                        if (flexItem.g() == -1) {
                            child.measure(
                                childMainMeasureSpec,
                                container.g(
                                    crossMeasureSpec,
                                    container.paddingTop + container.paddingBottom + flexItem.u() + flexItem.r() + sumCrossSize,
                                    flexItem.g(),
                                ),
                            )
                            checkSizeConstraints(child, i)
                        }
                    } else if (flexItem.o() == -1) {
                        child.measure(
                            container.d(
                                crossMeasureSpec,
                                container.paddingLeft + container.paddingRight + flexItem.s() + flexItem.B() + sumCrossSize,
                                flexItem.o(),
                            ),
                            childMainMeasureSpec,
                        )
                        checkSizeConstraints(child, i)
                    }
                    // The new line starts with this child as its only item and main size back at
                    // the padding; the child's own size is added below.
                    flexLine = q7.c_2()
                    flexLine.h = 1
                    flexLine.e = mainPadding
                    flexLine.o = i
                    largestSizeInCross = Int.MIN_VALUE
                    indexInFlexLine = 0
                } else {
                    flexLine.h++
                    indexInFlexLine++
                }
                // q and r record whether any item on the line can grow or shrink;
                // determineMainSize skips lines where the flag it needs is false.
                flexLine.q = flexLine.q or (flexItem.w() != 0.0f)
                flexLine.r = flexLine.r or (flexItem.j() != 0.0f)
                val indexToFlexLine = delegate as IntArray?
                if (indexToFlexLine != null) {
                    // The line being built is not in the list yet, so flexLines.size is the index
                    // it will take when added.
                    indexToFlexLine[i] = flexLines.size
                }
                // The line's main size adds the child's measured main size and both main-axis
                // margins; j and k sum the grow and shrink weights that expand and shrink divide
                // by.
                flexLine.e += (if (isMainHorizontal) child.measuredWidth else child.measuredHeight) +
                    (if (isMainHorizontal) flexItem.s() else flexItem.u()) +
                    (if (isMainHorizontal) flexItem.B() else flexItem.r())
                flexLine.j += flexItem.w()
                flexLine.k += flexItem.j()
                container.b(child, i, indexInFlexLine, flexLine)
                val childCrossSizeWithMargins =
                    (if (isMainHorizontal) child.measuredHeight else child.measuredWidth) +
                        (if (isMainHorizontal) flexItem.u() else flexItem.s()) +
                        (if (isMainHorizontal) flexItem.r() else flexItem.B())
                // container.k adds extra cross space for the child, and the line's cross size g
                // keeps the largest value seen.
                largestSizeInCross = Math.max(largestSizeInCross, container.k(child) + childCrossSizeWithMargins)
                flexLine.g = Math.max(flexLine.g, largestSizeInCross)
                if (isMainHorizontal) {
                    if (container.flexWrap != 2) {
                        // With flexWrap 2 the baseline offset l is measured from the child's
                        // bottom edge instead of its top.
                        flexLine.l = Math.max(flexLine.l, child.baseline + flexItem.u())
                    } else {
                        flexLine.l = Math.max(flexLine.l, child.measuredHeight - child.baseline + flexItem.r())
                    }
                }
                // The last index always closes the open line, so no measured items are left out of
                // the list.
                if (i == childCount - 1 && flexLine.a() != 0) {
                    addFlexLine(flexLines, flexLine, i, sumCrossSize)
                    sumCrossSize += flexLine.g
                }
                if (toIndex != -1 && flexLines.size > 0 && flexLines[flexLines.size - 1].p >= toIndex &&
                    i >= toIndex && !reachedToIndex
                ) {
                    // Once the line holding toIndex has been added, sumCrossSize becomes minus the
                    // current line's cross size, so the count below measures cross size laid out
                    // after that point.
                    sumCrossSize = -flexLine.g
                    reachedToIndex = true
                }
                // The walk stops once that count exceeds needsCalcAmount, leaving later items
                // without lines.
                if (sumCrossSize > needsCalcAmount && reachedToIndex) {
                    break
                }
            }
            i++
        }
        // result.a carries the combined measured-state bits of every child measured in this call.
        result.a = childState
    }

    /**
     * Remeasures items to fill their line's cross size. Directions 0 and 1 stretch heights, and
     * directions 2 and 3 stretch widths. With container alignItems 4, every visible item whose own
     * i() is -1 or 4 is stretched, starting from the line of fromIndex. Otherwise only the indices
     * each line listed in n are stretched.
     */
    fun stretchViews(fromIndex: Int) {
        val container = source as q7.a_2
        // An index past the item count has nothing to stretch.
        if (fromIndex >= container.flexItemCount) return
        val flexDirection = container.flexDirection
        if (container.alignItems == 4) {
            val indexToFlexLine = delegate as IntArray?
            var lineIndex = indexToFlexLine?.get(fromIndex) ?: 0
            val flexLines = container.flexLinesInternal
            val size = flexLines.size
            while (lineIndex < size) {
                val flexLine = flexLines[lineIndex]
                val itemCount = flexLine.h
                for (j in 0 until itemCount) {
                    val viewIndex = flexLine.o + j
                    if (j < container.flexItemCount) {
                        val view = container.c(viewIndex)
                        if (view != null && view.visibility != View.GONE) {
                            val flexItem = view.layoutParams as q7.b_2
                            if (flexItem.i() == -1 || flexItem.i() == 4) {
                                when (flexDirection) {
                                    0, 1 -> stretchViewVertically(view, flexLine.g, viewIndex)
                                    2, 3 -> stretchViewHorizontally(view, flexLine.g, viewIndex)
                                    else -> throw IllegalArgumentException("Invalid flex direction: $flexDirection")
                                }
                            }
                        }
                    }
                }
                lineIndex++
            }
        } else {
            // In this branch only items that asked for stretching themselves were listed during
            // calculateFlexLines.
            for (flexLine in container.flexLinesInternal) {
                for (index in flexLine.n) {
                    val view = container.c(index)
                    when (flexDirection) {
                        0, 1 -> stretchViewVertically(view, flexLine.g, index)
                        2, 3 -> stretchViewHorizontally(view, flexLine.g, index)
                        else -> throw IllegalArgumentException("Invalid flex direction: $flexDirection")
                    }
                }
            }
        }
    }

    /**
     * Clamps a child's measured width to m()..J() and its height to D()..G(), and measures it
     * again with EXACTLY specs only when a bound was hit. For example, a width of 30 with a lower
     * bound of 48 is measured again at 48, and the caches and container are updated.
     */
    fun checkSizeConstraints(view: View, index: Int) {
        val flexItem = view.layoutParams as q7.b_2
        var childWidth = view.measuredWidth
        var childHeight = view.measuredHeight
        var needsMeasure = false
        if (childWidth < flexItem.m()) {
            needsMeasure = true
            childWidth = flexItem.m()
        } else if (childWidth > flexItem.J()) {
            needsMeasure = true
            childWidth = flexItem.J()
        }
        if (childHeight < flexItem.D()) {
            needsMeasure = true
            childHeight = flexItem.D()
        } else if (childHeight > flexItem.G()) {
            needsMeasure = true
            childHeight = flexItem.G()
        }
        if (needsMeasure) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
            view.measure(widthSpec, heightSpec)
            updateMeasureCache(index, widthSpec, heightSpec, view)
            (source as q7.a_2).i(view, index)
        }
    }

    /**
     * A null tag removes the entry for that type. Otherwise type.cast throws ClassCastException
     * unless the tag is an instance of type, so every stored value matches its key.
     */
    fun tag(type: Class<*>, tag: Any?) {
        if (tag == null) {
            (store as LinkedHashMap<Any?, Any?>).remove(type)
            return
        }
        if ((store as LinkedHashMap<*, *>).isEmpty()) {
            store = LinkedHashMap<Any?, Any?>()
        }
        val tags = store as LinkedHashMap<Any?, Any?>
        tags[type] = type.cast(tag)!!
    }

    /**
     * Packs two ints into one long: the width part in the low 32 bits, masked so a negative int
     * does not fill the high bits, and the height part shifted into the high 32 bits. For example,
     * a measured 400 by 100 becomes 100 shl 32 or 400; readers take toInt() for the low half and
     * shr 32 for the high half.
     */
    fun updateMeasureCache(index: Int, widthMeasureSpec: Int, heightMeasureSpec: Int, view: View) {
        val measureSpecCache = target as LongArray?
        if (measureSpecCache != null) {
            measureSpecCache[index] =
                (widthMeasureSpec.toLong() and 0xffffffffL) or (heightMeasureSpec.toLong() shl 32)
        }
        val measuredSizeCache = store as LongArray?
        if (measuredSizeCache != null) {
            measuredSizeCache[index] =
                (view.measuredWidth.toLong() and 0xffffffffL) or (view.measuredHeight.toLong() shl 32)
        }
    }

    /**
     * Forwards to the p2 held in source.
     */
    override fun D(classId: pk.b_2, argumentName: pk.f_2): ik.k_2? = (source as p2).D(classId, argumentName)

    fun url(url: String) {
        var finalUrl = url
        if (finalUrl.startsWith("ws:", ignoreCase = true)) {
            finalUrl = "http:" + finalUrl.substring(3)
        } else if (finalUrl.startsWith("wss:", ignoreCase = true)) {
            finalUrl = "https:" + finalUrl.substring(4)
        }
        val builder = em.u_2(0)
        builder.k(null, finalUrl)
        source = builder.c()
    }

    /**
     * Drops the lines from the one holding fromIndex onward and resets the index and spec caches
     * from that item. An index map entry of -1 means the item had no line, so every line is
     * dropped.
     */
    fun clearFlexLinesFrom(fromIndex: Int, flexLines: MutableList<q7.c_2>) {
        var fromFlexLine = (delegate as IntArray)[fromIndex]
        if (fromFlexLine == -1) {
            fromFlexLine = 0
        }
        if (flexLines.size > fromFlexLine) {
            flexLines.subList(fromFlexLine, flexLines.size).clear()
        }
        val indexToFlexLine = delegate as IntArray
        val lastIndex = indexToFlexLine.size - 1
        // Arrays.fill treats its end argument as exclusive, so the range written is fromIndex up
        // to but not including lastIndex; a fromIndex past the end fills the whole array.
        if (fromIndex > lastIndex) {
            Arrays.fill(indexToFlexLine, -1)
        } else {
            Arrays.fill(indexToFlexLine, fromIndex, lastIndex, -1)
        }
        val measureSpecCache = target as LongArray
        val lastSpecIndex = measureSpecCache.size - 1
        if (fromIndex > lastSpecIndex) {
            Arrays.fill(measureSpecCache, 0L)
            return
        }
        Arrays.fill(measureSpecCache, fromIndex, lastSpecIndex, 0L)
    }

    /**
     * Returns a task that continues with xc.c_2(action) on a token task chosen per tenant. When
     * zzah.zzc accepts the tenant id, the key "*" is used instead. A forced refresh, or a missing
     * map entry, starts a new task from the FirebaseAuth in target, continued with fb.p_2 carrying
     * the key.
     */
    fun fetchRecaptchaToken(tenantId: String?, forceRefresh: Boolean, action: RecaptchaAction): Task<*> {
        val tasks = source as HashMap<String?, Task<String>>
        var tenantKey = tenantId
        if (zzah.zzc(tenantKey)) {
            tenantKey = "*"
        }
        var task = tasks[tenantKey]
        if (forceRefresh || task == null) {
            val resolvedKey = if (!zzah.zzc(tenantKey)) tenantKey else "*"
            var refresh = forceRefresh
            // Without forceRefresh the map is checked again under the resolved key, and a new
            // request is made only when that lookup also finds nothing.
            if (!refresh) {
                task = tasks[resolvedKey]
                refresh = task == null
            }
            if (refresh) {
                val auth = target as FirebaseAuth
                task = auth.e.zza(auth.i, "RECAPTCHA_ENTERPRISE").continueWithTask(fb.p_2(0, this, resolvedKey))
            }
        }
        // Task is non-null here because it came either from the map or from the request just made.
        return task!!.continueWithTask(xc.c_2(action))
    }

    /**
     * Builds one q7.d_2 per child holding its order value in b and its position in a;
     * buildReorderedIndices sorts these into the drawing order.
     */
    fun createOrders(childCount: Int): ArrayList<q7.d_2> {
        val orders = ArrayList<q7.d_2>(childCount)
        for (i in 0 until childCount) {
            val flexItem = (source as q7.a_2).e(i).layoutParams as q7.b_2
            val order = q7.d_2()
            order.b = flexItem.order
            order.a = i
            orders.add(order)
        }
        return orders
    }

    /**
     * The trace size doubles as the log indent. Past 30 entries resolve stops with mh.b_2, which
     * bounds how deep nested resolution can go.
     */
    fun traceDepth(): Int {
        val trace = target as ArrayList<*>
        if (trace.size > 30) {
            throw mh.b_2("resolve getting too deep", null)
        }
        return trace.size
    }

    /**
     * Spreads free cross-axis space among flex lines according to alignContent. This happens only
     * when the cross spec is EXACTLY. Directions 0 and 1 read the height spec and 2 and 3 the
     * width spec. Cases that rebuild the list pass it to container.setFlexLines with spacer lines
     * whose only content is a cross size g.
     */
    fun determineCrossSize(widthMeasureSpec: Int, heightMeasureSpec: Int, paddingAlongCrossAxis: Int) {
        val container = source as q7.a_2
        val flexDirection = container.flexDirection
        val mode: Int
        val size: Int
        when (flexDirection) {
            0, 1 -> {
                mode = View.MeasureSpec.getMode(heightMeasureSpec)
                size = View.MeasureSpec.getSize(heightMeasureSpec)
            }
            2, 3 -> {
                mode = View.MeasureSpec.getMode(widthMeasureSpec)
                size = View.MeasureSpec.getSize(widthMeasureSpec)
            }
            else -> throw IllegalArgumentException("Invalid flex direction: $flexDirection")
        }
        val flexLines = container.flexLinesInternal
        if (mode != View.MeasureSpec.EXACTLY) return
        val totalCrossSize = container.sumOfCrossSize + paddingAlongCrossAxis
        // A single line takes the whole cross size minus padding, whatever alignContent is.
        if (flexLines.size == 1) {
            flexLines[0].g = size - paddingAlongCrossAxis
            return
        }
        // An empty list has nothing to distribute.
        if (flexLines.size < 2) return
        when (container.alignContent) {
            1 -> {
                // Case 1 puts all free space in one spacer before the lines, pushing them to the
                // far end. For example, size 600 with 400 used gives a 200 spacer.
                val dummyLine = q7.c_2()
                dummyLine.g = size - totalCrossSize
                flexLines.add(0, dummyLine)
            }
            2 -> container.setFlexLines(buildCenteredFlexLines(size, totalCrossSize, flexLines))
            // Case 3 adds a spacer between each pair of lines only when there is free space.
            // Rounding errors carry forward, and the last spacer takes what is left. For example,
            // 10 spare pixels over 4 lines give 3.33 per gap, rounded to spacers of 3, 3 and 4,
            // summing to 10.
            3 -> if (totalCrossSize < size) {
                val spaceBetweenFlexLine = (size - totalCrossSize).toFloat() / (flexLines.size - 1)
                val newFlexLines = ArrayList<q7.c_2>()
                val count = flexLines.size
                var accumulatedError = 0.0f
                for (i in 0 until count) {
                    newFlexLines.add(flexLines[i])
                    if (i != flexLines.size - 1) {
                        val dummyLine = q7.c_2()
                        // The last gap adds the carried error before rounding, so the spacers
                        // together match the free space.
                        if (i == flexLines.size - 2) {
                            dummyLine.g = Math.round(accumulatedError + spaceBetweenFlexLine)
                            accumulatedError = 0.0f
                        } else {
                            dummyLine.g = Math.round(spaceBetweenFlexLine)
                        }
                        var crossSize = dummyLine.g
                        accumulatedError += spaceBetweenFlexLine - crossSize
                        if (accumulatedError > 1.0f) {
                            crossSize++
                            dummyLine.g = crossSize
                            accumulatedError -= 1.0f
                        } else if (accumulatedError < -1.0f) {
                            crossSize--
                            dummyLine.g = crossSize
                            accumulatedError += 1.0f
                        }
                        newFlexLines.add(dummyLine)
                    }
                }
                container.setFlexLines(newFlexLines)
            }
            // Case 4 centers the lines instead when there is no free space. Otherwise each line
            // gets half a share of the free space before and after it, from one shared spacer
            // object. For example, 40 free over 2 lines gives 10, then line, 10, 10, line, 10;
            // integer division drops any remainder.
            4 -> {
                if (totalCrossSize >= size) {
                    container.setFlexLines(buildCenteredFlexLines(size, totalCrossSize, flexLines))
                    return
                }
                val spaceTopAndBottom = (size - totalCrossSize) / (flexLines.size * 2)
                val newFlexLines = ArrayList<q7.c_2>()
                val dummyLine = q7.c_2()
                dummyLine.g = spaceTopAndBottom
                for (flexLine in flexLines) {
                    newFlexLines.add(dummyLine)
                    newFlexLines.add(flexLine)
                    newFlexLines.add(dummyLine)
                }
                container.setFlexLines(newFlexLines)
            }
            // Case 5 grows every line by an equal share, carrying rounding error forward. For
            // example, 15 free over two 20-high lines gives 27.5 each: the first rounds to 28 with
            // error -0.5, and the last gets 27.5 - 0.5 = 27, totalling 55.
            5 -> if (totalCrossSize < size) {
                val freeSpaceUnit = (size - totalCrossSize).toFloat() / flexLines.size
                val count = flexLines.size
                var accumulatedError = 0.0f
                for (i in 0 until count) {
                    val flexLine = flexLines[i]
                    var newCrossSizeAsFloat = flexLine.g + freeSpaceUnit
                    if (i == flexLines.size - 1) {
                        newCrossSizeAsFloat += accumulatedError
                        accumulatedError = 0.0f
                    }
                    var newCrossSize = Math.round(newCrossSizeAsFloat)
                    accumulatedError += newCrossSizeAsFloat - newCrossSize
                    if (accumulatedError > 1.0f) {
                        newCrossSize++
                        accumulatedError -= 1.0f
                    } else if (accumulatedError < -1.0f) {
                        newCrossSize--
                        accumulatedError += 1.0f
                    }
                    flexLine.g = newCrossSize
                }
            }
        }
    }

    /**
     * Sizes the frozen flags, then grows each line shorter than the main size that has growable
     * items, or shrinks each longer line that has shrinkable items. It starts at the line holding
     * fromIndex. Horizontal directions cap an unbounded width at the largest line main size;
     * vertical ones use that size outright.
     */
    fun determineMainSize(widthMeasureSpec: Int, heightMeasureSpec: Int, fromIndex: Int) {
        val container = source as q7.a_2
        val flexItemCount = container.flexItemCount
        val frozen = key as BooleanArray?
        var lineIndex = 0
        if (frozen == null) {
            // The first array holds at least 10 entries, and later growth doubles. For example, 10
            // entries with 15 items become 20; a new array starts all false, and a reused one is
            // cleared.
            key = BooleanArray(Math.max(flexItemCount, 10))
        } else if (frozen.size < flexItemCount) {
            key = BooleanArray(Math.max(frozen.size * 2, flexItemCount))
        } else {
            Arrays.fill(frozen, false)
        }
        // The flags are ready even when fromIndex has no items, so later expand and shrink calls
        // can index them.
        if (fromIndex >= container.flexItemCount) return
        val flexDirection = container.flexDirection
        val mainSize: Int
        val paddingAlongMainAxis: Int
        when (container.flexDirection) {
            0, 1 -> {
                val mode = View.MeasureSpec.getMode(widthMeasureSpec)
                var size = View.MeasureSpec.getSize(widthMeasureSpec)
                val largestMainSize = container.largestMainSize
                if (mode != View.MeasureSpec.EXACTLY) {
                    size = Math.min(largestMainSize, size)
                }
                mainSize = size
                paddingAlongMainAxis = container.paddingLeft + container.paddingRight
            }
            2, 3 -> {
                val mode = View.MeasureSpec.getMode(heightMeasureSpec)
                var size = View.MeasureSpec.getSize(heightMeasureSpec)
                if (mode != View.MeasureSpec.EXACTLY) {
                    size = container.largestMainSize
                }
                mainSize = size
                paddingAlongMainAxis = container.paddingTop + container.paddingBottom
            }
            else -> throw IllegalArgumentException("Invalid flex direction: $flexDirection")
        }
        val indexToFlexLine = delegate as IntArray?
        if (indexToFlexLine != null) {
            lineIndex = indexToFlexLine[fromIndex]
        }
        val flexLines = container.flexLinesInternal
        val size = flexLines.size
        while (lineIndex < size) {
            val flexLine = flexLines[lineIndex]
            val lineMainSize = flexLine.e
            if (lineMainSize < mainSize && flexLine.q) {
                expandFlexItems(widthMeasureSpec, heightMeasureSpec, flexLine, mainSize, paddingAlongMainAxis, false)
            } else if (lineMainSize > mainSize && flexLine.r) {
                shrinkFlexItems(widthMeasureSpec, heightMeasureSpec, flexLine, mainSize, paddingAlongMainAxis, false)
            }
            lineIndex++
        }
    }

    /**
     * Allocates the item-to-line index with at least 10 entries, then grows it to the larger of
     * double its size or the request. copyOf keeps existing entries and fills the new ones with 0.
     * For example, 10 entries asked for 25 become 25.
     */
    fun ensureIndexToFlexLine(size: Int) {
        val indexToFlexLine = delegate as IntArray?
        if (indexToFlexLine == null) {
            delegate = IntArray(Math.max(size, 10))
            return
        }
        if (indexToFlexLine.size < size) {
            val newCapacity = Math.max(indexToFlexLine.size * 2, size)
            delegate = (delegate as IntArray).copyOf(newCapacity)
        }
    }

    /**
     * The same growth rule applies to the packed measure-spec cache kept in target.
     */
    fun ensureMeasureSpecCache(size: Int) {
        val measureSpecCache = this.target as LongArray?
        if (measureSpecCache == null) {
            this.target = LongArray(Math.max(size, 10))
            return
        }
        if (measureSpecCache.size < size) {
            val newCapacity = Math.max(measureSpecCache.size * 2, size)
            this.target = (this.target as LongArray).copyOf(newCapacity)
        }
    }

    /**
     * The same growth rule applies to the packed measured-size cache kept in store.
     */
    fun ensureMeasuredSizeCache(size: Int) {
        val measuredSizeCache = store as LongArray?
        if (measuredSizeCache == null) {
            store = LongArray(Math.max(size, 10))
            return
        }
        if (measuredSizeCache.size < size) {
            val newCapacity = Math.max(measuredSizeCache.size * 2, size)
            store = (store as LongArray).copyOf(newCapacity)
        }
    }

    /**
     * Returns the state for a target, first storing an empty mc.v_2 when none exists, so callers
     * always get a non-null state they can change.
     */
    fun ensureTargetState(targetId: Int): mc.v_2 {
        val targetStates = key as HashMap<Int, mc.v_2>
        var state = targetStates[targetId]
        if (state == null) {
            state = mc.v_2()
            targetStates[targetId] = state
        }
        return state
    }

    /**
     * Shares free main-axis space among growable items in proportion to their grow weight w().
     * Free space is the gap between maxMainSize and the line's e. For example, 300 free with total
     * weight 3 gives 100 per unit, so an item of weight 2 grows by 200. An item capped at its
     * upper bound is frozen and its weight removed, and the pass repeats so the rest absorb the
     * surplus.
     */
    fun expandFlexItems(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        flexLine: q7.c_2,
        maxMainSize: Int,
        paddingAlongMainAxis: Int,
        calledRecursively: Boolean,
    ) {
        val container = source as q7.a_2
        val totalFlexGrow = flexLine.j
        // A line with no grow weight or no free space is left as it is.
        if (totalFlexGrow <= 0.0f) return
        val sizeBeforeExpand = flexLine.e
        if (maxMainSize < sizeBeforeExpand) return
        val unitSpace = (maxMainSize - sizeBeforeExpand) / totalFlexGrow
        // The main size restarts from padding plus f and is summed again from the new child sizes
        // below.
        flexLine.e = paddingAlongMainAxis + flexLine.f
        if (!calledRecursively) {
            // Only the outer call resets the cross size, so a repeated pass keeps the maximum
            // found by the first.
            flexLine.g = Int.MIN_VALUE
        }
        var needsReexpand = false
        var largestCrossSize = 0
        var accumulatedRoundError = 0.0f
        for (i in 0 until flexLine.h) {
            val index = flexLine.o + i
            val child = container.c(index)
            if (child == null || child.visibility == View.GONE) continue
            val flexItem = child.layoutParams as q7.b_2
            val flexDirection = container.flexDirection
            val frozen = key as BooleanArray
            if (flexDirection == 0 || flexDirection == 1) {
                var childMeasuredWidth = child.measuredWidth
                // Sizes come from the packed cache when present, since a child's current measured
                // size may differ from the one recorded for this layout.
                val widthCache = store as LongArray?
                if (widthCache != null) {
                    childMeasuredWidth = widthCache[index].toInt()
                }
                var childMeasuredHeight = child.measuredHeight
                val heightCache = store as LongArray?
                if (heightCache != null) {
                    childMeasuredHeight = (heightCache[index] shr 32).toInt()
                }
                if (!frozen[index] && flexItem.w() > 0.0f) {
                    var rawCalculatedWidth = childMeasuredWidth + unitSpace * flexItem.w()
                    // The last item takes the accumulated rounding error, so the rounded sizes add
                    // up to the unrounded total.
                    if (i == flexLine.h - 1) {
                        rawCalculatedWidth += accumulatedRoundError
                        accumulatedRoundError = 0.0f
                    }
                    var newWidth = Math.round(rawCalculatedWidth)
                    // A child that would pass J() is set to it and frozen, so repeated passes
                    // leave it fixed; its weight leaves the line total.
                    if (newWidth > flexItem.J()) {
                        newWidth = flexItem.J()
                        frozen[index] = true
                        flexLine.j -= flexItem.w()
                        needsReexpand = true
                    } else {
                        // Carried error over one pixel moves a pixel into this child. For example,
                        // errors of 0.4, 0.4 and 0.4 reach 1.2 on the third child, which gains one
                        // pixel and carries 0.2.
                        accumulatedRoundError += rawCalculatedWidth - newWidth
                        val error = accumulatedRoundError.toDouble()
                        if (error > 1.0) {
                            newWidth++
                            accumulatedRoundError = (error - 1.0).toFloat()
                        } else if (error < -1.0) {
                            newWidth--
                            accumulatedRoundError = (error + 1.0).toFloat()
                        }
                    }
                    // The cross spec uses the line's cross offset m, set by addFlexLine, as extra
                    // padding and keeps the result within the item's height bounds.
                    val childHeightMeasureSpec = getChildHeightMeasureSpecInternal(heightMeasureSpec, flexItem, flexLine.m)
                    val childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                    childMeasuredWidth = child.measuredWidth
                    childMeasuredHeight = child.measuredHeight
                    updateMeasureCache(index, childWidthMeasureSpec, childHeightMeasureSpec, child)
                    container.i(child, index)
                }
                largestCrossSize = Math.max(
                    largestCrossSize,
                    childMeasuredHeight + flexItem.u() + flexItem.r() + container.k(child),
                )
                flexLine.e += childMeasuredWidth + flexItem.s() + flexItem.B()
            } else {
                var childMeasuredHeight = child.measuredHeight
                val heightCache = store as LongArray?
                if (heightCache != null) {
                    childMeasuredHeight = (heightCache[index] shr 32).toInt()
                }
                var childMeasuredWidth = child.measuredWidth
                val widthCache = store as LongArray?
                if (widthCache != null) {
                    childMeasuredWidth = widthCache[index].toInt()
                }
                // For a vertical main axis the same steps run on heights bounded by G(), with the
                // width spec built from widthMeasureSpec.
                if (!frozen[index] && flexItem.w() > 0.0f) {
                    var rawCalculatedHeight = childMeasuredHeight + unitSpace * flexItem.w()
                    if (i == flexLine.h - 1) {
                        rawCalculatedHeight += accumulatedRoundError
                        accumulatedRoundError = 0.0f
                    }
                    var newHeight = Math.round(rawCalculatedHeight)
                    if (newHeight > flexItem.G()) {
                        newHeight = flexItem.G()
                        frozen[index] = true
                        flexLine.j -= flexItem.w()
                        needsReexpand = true
                    } else {
                        accumulatedRoundError += rawCalculatedHeight - newHeight
                        val error = accumulatedRoundError.toDouble()
                        if (error > 1.0) {
                            newHeight++
                            accumulatedRoundError = (error - 1.0).toFloat()
                        } else if (error < -1.0) {
                            newHeight--
                            accumulatedRoundError = (error + 1.0).toFloat()
                        }
                    }
                    val childWidthMeasureSpec = getChildWidthMeasureSpecInternal(widthMeasureSpec, flexItem, flexLine.m)
                    val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                    childMeasuredWidth = child.measuredWidth
                    childMeasuredHeight = child.measuredHeight
                    updateMeasureCache(index, childWidthMeasureSpec, childHeightMeasureSpec, child)
                    container.i(child, index)
                }
                largestCrossSize = Math.max(
                    largestCrossSize,
                    childMeasuredWidth + flexItem.s() + flexItem.B() + container.k(child),
                )
                flexLine.e += childMeasuredHeight + flexItem.u() + flexItem.r()
            }
            flexLine.g = Math.max(flexLine.g, largestCrossSize)
        }
        // Another pass is needed only when an item froze and the line size changed, which stops
        // the recursion once nothing moves.
        if (needsReexpand && sizeBeforeExpand != flexLine.e) {
            expandFlexItems(widthMeasureSpec, heightMeasureSpec, flexLine, maxMainSize, paddingAlongMainAxis, true)
        }
    }

    /**
     * Fails with j1_2 for a type missing from the declared direct set. Otherwise the lookup goes
     * to the container in store, except that a request for dc.a_2 returns a new gb.t_2.
     */
    override fun <T> a(anInterface: Class<T>): T {
        if (!(source as Set<*>).contains(gb.s_2.a(anInterface))) {
            throw j1_2("Attempting to request an undeclared dependency $anInterface.")
        }
        val value = (store as gb.c_2).a(anInterface)
        if (anInterface != dc.a_2::class.java) {
            return value
        }
        return gb.t_2() as T
    }

    /**
     * Builds the child's height spec from the container spec less vertical padding, the item's
     * margins and the line offset, then clamps the size to D()..G(). For example, a computed 500
     * with an upper bound of 300 becomes 300 in the same mode.
     */
    fun getChildHeightMeasureSpecInternal(heightMeasureSpec: Int, flexItem: q7.b_2, padding: Int): Int {
        val container = source as q7.a_2
        val childHeightMeasureSpec = container.g(
            heightMeasureSpec,
            container.paddingTop + container.paddingBottom + flexItem.u() + flexItem.r() + padding,
            flexItem.g(),
        )
        val childHeight = View.MeasureSpec.getSize(childHeightMeasureSpec)
        if (childHeight > flexItem.G()) {
            return View.MeasureSpec.makeMeasureSpec(flexItem.G(), View.MeasureSpec.getMode(childHeightMeasureSpec))
        }
        return if (childHeight < flexItem.D()) {
            View.MeasureSpec.makeMeasureSpec(flexItem.D(), View.MeasureSpec.getMode(childHeightMeasureSpec))
        } else {
            childHeightMeasureSpec
        }
    }

    /**
     * True once value has stored its result in store.
     */
    override fun isInitialized(): Boolean = (store as a1_2?) != null

    /**
     * Builds the width spec the same way, clamping to m()..J() and keeping the mode from
     * container.d.
     */
    fun getChildWidthMeasureSpecInternal(widthMeasureSpec: Int, flexItem: q7.b_2, padding: Int): Int {
        val container = source as q7.a_2
        val childWidthMeasureSpec = container.d(
            widthMeasureSpec,
            container.paddingLeft + container.paddingRight + flexItem.s() + flexItem.B() + padding,
            flexItem.o(),
        )
        val childWidth = View.MeasureSpec.getSize(childWidthMeasureSpec)
        if (childWidth > flexItem.J()) {
            return View.MeasureSpec.makeMeasureSpec(flexItem.J(), View.MeasureSpec.getMode(childWidthMeasureSpec))
        }
        return if (childWidth < flexItem.m()) {
            View.MeasureSpec.makeMeasureSpec(flexItem.m(), View.MeasureSpec.getMode(childWidthMeasureSpec))
        } else {
            childWidthMeasureSpec
        }
    }

    /**
     * Returns the index that z1.u_2.a finds for timeUs in the sorted event times, or -1 when that
     * index is past the end.
     */
    override fun c(timeUs: Long): Int {
        val eventTimesUs = key as LongArray
        val index = z1.u_2.a(eventTimesUs, timeUs, false)
        if (index < eventTimesUs.size) {
            return index
        }
        return -1
    }

    /**
     * Passes the five slots as gb.s_2 values, with the container, to the FirebaseAuthRegistrar
     * component lambda.
     */
    override fun d(container: b1_2): Any? =
        FirebaseAuthRegistrar.`_lambda$getComponents$0`(
            source as gb.s_2<*>,
            key as gb.s_2<*>,
            delegate as gb.s_2<*>,
            target as gb.s_2<*>,
            store as gb.s_2<*>,
            container,
        )

    /**
     * Reads one of the sorted, duplicate-free event times built by the kind 1 constructor.
     */
    override fun e(index: Int): Long = (key as LongArray)[index]

    /**
     * Wraps the class into a gb.s_2 and uses i, so the provider declaration check applies.
     */
    override fun <T> f(anInterface: Class<T>): pc.b_2<T> = i(gb.s_2.a(anInterface))

    /**
     * Checks name and value with nm.d_2, then drops any existing values for the name before
     * adding, so the header ends up with one value; addHeader appends instead.
     */
    fun header(name: String, value: String) {
        val headers = delegate as em.s_2
        nm.d_2.g(name)
        nm.d_2.i(value, name)
        headers.j(name)
        headers.d(name, value)
    }

    /**
     * Builds the cues shown at timeUs. The root writes image region pairs and per-region text
     * builders, then applies the global styles and region map. Images come from Base64 data in
     * store; a pair whose image id has no data is skipped.
     */
    override fun g(timeUs: Long): List<*> {
        val root = source as b4.c_2
        val globalStyles = delegate as Map<*, *>
        val regionMap = target as HashMap<Any?, b4.f_2>
        val imageMap = store as HashMap<Any?, String>
        val regionImageOutputs = ArrayList<Pair<String, String>>()
        root.g(timeUs, root.h, regionImageOutputs)
        val regionTextOutputs = TreeMap<String, y1.a_2>()
        root.i(timeUs, false, root.h, regionTextOutputs)
        root.h(timeUs, globalStyles, regionMap, root.h, regionTextOutputs)
        val cues = ArrayList<Any?>()
        for (regionImagePair in regionImageOutputs) {
            val encodedBitmapData = imageMap[regionImagePair.second] ?: continue
            val bitmapData = Base64.decode(encodedBitmapData, 0)
            val bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size)
            // The !! means every region id the root reports must be in the region map, or this
            // throws.
            val region = regionMap[regionImagePair.first]!!
            cues.add(
                y1.b_2(
                    null, null, null, bitmap, region.c, 0, region.e, region.b, 0, Int.MIN_VALUE,
                    -3.4028235E38f, region.f, region.g, false, -16777216, region.j, 0.0f,
                ),
            )
        }
        for (entry in regionTextOutputs.entries) {
            val region = regionMap[entry.key]!!
            val cueBuilder = entry.value
            val text = cueBuilder.a!!
            val spannable = text as SpannableStringBuilder
            // Text covered by b4.a_2 spans is deleted before the whitespace clean-up.
            for (span in spannable.getSpans(0, spannable.length, b4.a_2::class.java)) {
                spannable.replace(spannable.getSpanStart(span), spannable.getSpanEnd(span), "")
            }
            // Collapse runs of spaces into one.
            var i = 0
            // The steps below run in order. For example, " a  b \n c " becomes " a b \n c ", then
            // "a b \n c ", then "a b \nc ", then "a b \nc", and finally "a b\nc".
            while (i < spannable.length) {
                if (spannable[i] == ' ') {
                    val subsequentSpaceStart = i + 1
                    var j = subsequentSpaceStart
                    while (j < spannable.length && spannable[j] == ' ') {
                        j++
                    }
                    val spacesToDelete = j - subsequentSpaceStart
                    if (spacesToDelete > 0) {
                        spannable.delete(i, i + spacesToDelete)
                    }
                }
                i++
            }
            if (spannable.length > 0 && spannable[0] == ' ') {
                spannable.delete(0, 1)
            }
            i = 0
            while (i < spannable.length - 1) {
                if (spannable[i] == '\n' && spannable[i + 1] == ' ') {
                    spannable.delete(i + 1, i + 2)
                }
                i++
            }
            if (spannable.length > 0 && spannable[spannable.length - 1] == ' ') {
                spannable.delete(spannable.length - 1, spannable.length)
            }
            i = 0
            while (i < spannable.length - 1) {
                if (spannable[i] == ' ' && spannable[i + 1] == '\n') {
                    spannable.delete(i, i + 1)
                }
                i++
            }
            if (spannable.length > 0 && spannable[spannable.length - 1] == '\n') {
                spannable.delete(spannable.length - 1, spannable.length)
            }
            // Position, line, anchor and size settings are copied from the region onto the builder
            // before the cue is built.
            cueBuilder.e = region.c
            cueBuilder.f = region.d
            cueBuilder.g = region.e
            cueBuilder.h = region.b
            cueBuilder.l = region.f
            cueBuilder.k = region.i
            cueBuilder.j = region.h
            cueBuilder.p = region.j
            cues.add(cueBuilder.a())
        }
        return cues
    }

    /**
     * Active means targetDataFor returns data; a target with a non-zero state a, or no data in the
     * holder, is not active.
     */
    fun isTargetActive(targetId: Int): Boolean = targetDataFor(targetId) != null

    /**
     * Built on first read. The three suppliers give the store, factory and extras for m.e_2, and
     * the result is stored in store, so later reads return the same object. A class without a
     * qualified name, such as a local or anonymous one, throws. The provider key joins the fixed
     * prefix and that name.
     */
    override val value: Any?
        get() {
            val cached = store as a1_2?
            if (cached == null) {
                val viewModelStore = (key as () -> Any?).invoke() as f1_2
                val factory = (delegate as () -> Any?).invoke() as d1_2
                val extras = (target as () -> Any?).invoke() as r1.b_2
                val provider = m.e_2(viewModelStore, factory, extras)
                val modelClass = source as KClass<*>
                val canonicalName = modelClass.qualifiedName
                    ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                return provider.l(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
                    .also { store = it }
            }
            return cached
        }

    /**
     * Fails with j1_2 unless the qualified type was declared directly, then forwards to the
     * container.
     */
    override fun <T> h(qualified: gb.s_2<T>): T {
        if (!(source as Set<*>).contains(qualified)) {
            throw j1_2("Attempting to request an undeclared dependency $qualified.")
        }
        return (store as gb.c_2).h(qualified)
    }

    /**
     * Places a child inside a horizontal line along the cross axis. The item's own i() wins over
     * the container's alignItems unless it is -1. With flexWrap 2 the cross direction is flipped,
     * so offsets are measured from the bottom.
     */
    fun layoutSingleChildHorizontal(view: View, flexLine: q7.c_2, left: Int, top: Int, right: Int, bottom: Int) {
        val flexItem = view.layoutParams as q7.b_2
        val container = source as q7.a_2
        var alignItems = container.alignItems
        if (flexItem.i() != -1) {
            alignItems = flexItem.i()
        }
        val crossSize = flexLine.g
        when (alignItems) {
            // Values 0 and 4 fall through to the top-margin placement at the end; unknown values
            // return without calling layout.
            0, 4 -> {}
            1 -> {
                if (container.flexWrap != 2) {
                    val lineBottom = top + crossSize
                    view.layout(left, lineBottom - view.measuredHeight - flexItem.r(), right, lineBottom - flexItem.r())
                    return
                }
                view.layout(
                    left,
                    top - crossSize + view.measuredHeight + flexItem.u(),
                    right,
                    bottom - crossSize + view.measuredHeight + flexItem.u(),
                )
                return
            }
            2 -> {
                val topFromCrossAxis = (crossSize - view.measuredHeight + flexItem.u() - flexItem.r()) / 2
                if (container.flexWrap != 2) {
                    val childTop = top + topFromCrossAxis
                    view.layout(left, childTop, right, childTop + view.measuredHeight)
                    return
                }
                val childTop = top - topFromCrossAxis
                view.layout(left, childTop, right, childTop + view.measuredHeight)
                return
            }
            3 -> {
                if (container.flexWrap != 2) {
                    // Baseline example: line baseline l 30, child baseline 20 and top margin 4
                    // give max(10, 4) = 10, which aligns the baselines.
                    val marginTop = Math.max(flexLine.l - view.baseline, flexItem.u())
                    view.layout(left, top + marginTop, right, bottom + marginTop)
                    return
                }
                val marginBottom = Math.max(flexLine.l - view.measuredHeight + view.baseline, flexItem.r())
                view.layout(left, top - marginBottom, right, bottom - marginBottom)
                return
            }
            else -> return
        }
        if (container.flexWrap != 2) {
            view.layout(left, top + flexItem.u(), right, bottom + flexItem.u())
            return
        }
        view.layout(left, top - flexItem.r(), right, bottom - flexItem.r())
    }

    /**
     * Fails with j1_2 unless a provider of the type was declared, then forwards to the container.
     */
    override fun <T> i(qualified: gb.s_2<T>): pc.b_2<T> {
        if (!(key as Set<*>).contains(qualified)) {
            throw j1_2("Attempting to request an undeclared dependency Provider<$qualified>.")
        }
        return (store as gb.c_2).i(qualified)
    }

    /**
     * Places a child inside a vertical line along the horizontal cross axis, mirrored when isRtl
     * is true. Baseline alignment 3 is treated like 0 and 4 here and just applies the start or end
     * margin.
     */
    fun layoutSingleChildVertical(
        view: View,
        flexLine: q7.c_2,
        isRtl: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        val flexItem = view.layoutParams as q7.b_2
        var alignItems = (source as q7.a_2).alignItems
        if (flexItem.i() != -1) {
            alignItems = flexItem.i()
        }
        val crossSize = flexLine.g
        when (alignItems) {
            0, 3, 4 -> {}
            1 -> {
                if (!isRtl) {
                    view.layout(
                        left + crossSize - view.measuredWidth - flexItem.B(),
                        top,
                        right + crossSize - view.measuredWidth - flexItem.B(),
                        bottom,
                    )
                    return
                }
                view.layout(
                    left - crossSize + view.measuredWidth + flexItem.s(),
                    top,
                    right - crossSize + view.measuredWidth + flexItem.s(),
                    bottom,
                )
                return
            }
            2 -> {
                // Centering uses marginStart and marginEnd from the standard margin params, so the
                // layout params must extend MarginLayoutParams.
                val marginParams = view.layoutParams as ViewGroup.MarginLayoutParams
                val leftFromCrossAxis =
                    (crossSize - view.measuredWidth + marginParams.marginStart - marginParams.marginEnd) / 2
                if (!isRtl) {
                    view.layout(left + leftFromCrossAxis, top, right + leftFromCrossAxis, bottom)
                    return
                }
                view.layout(left - leftFromCrossAxis, top, right - leftFromCrossAxis, bottom)
                return
            }
            else -> return
        }
        if (!isRtl) {
            view.layout(left + flexItem.s(), top, right + flexItem.s(), bottom)
            return
        }
        view.layout(left - flexItem.B(), top, right - flexItem.B(), bottom)
    }

    /**
     * Runs j on the p2 in key, then stores, under the argument name in the visitor's b map, an
     * uk.a_2 built from the collected elements.
     */
    override fun j() {
        (key as p2).j()
        val visitor = delegate as p2
        val argumentName = target as pk.f_2
        val arrayValue = uk.a_2(oi.m_2.J0(store as ArrayList<*>) as rj.b_2)
        (visitor.b as HashMap<Any?, Any?>)[argumentName] = arrayValue
    }

    /**
     * Returns a new context whose memo table adds memoKey. A new bucket array is allocated on
     * every call, and the old array is never written, so earlier contexts keep their view of the
     * table. The new entry is placed at the head of its bucket's chain.
     */
    fun putMemo(memoKey: nh.o0_2, memoValue: nh.f_2?): b1_2 {
        val memos = (source as h5.d_2).a as nh.g_2
        val newSize = memos.a + 1
        val entries = memos.b
        val newEntries: Array<z1.n_2?>
        // Growth picks the first entry of the 174-entry table nh.g_2.d that is larger than 2 *
        // newSize - 1, or the last entry when none is. For example, newSize 6 asks for an entry
        // above 11.
        if (newSize > entries.size) {
            val minimumCapacity = newSize * 2 - 1
            val primes = nh.g_2.d
            var primeIndex = 0
            while (primeIndex < 174 && primes[primeIndex] <= minimumCapacity) {
                primeIndex++
            }
            val newCapacity = if (primeIndex < 174) primes[primeIndex] else primes[173]
            newEntries = arrayOfNulls(newCapacity)
        } else {
            newEntries = arrayOfNulls(entries.size)
        }
        // At equal capacity the bucket heads are copied and the chains are shared, since existing
        // nodes are never changed.
        if (newEntries.size == entries.size) {
            System.arraycopy(entries, 0, newEntries, 0, entries.size)
        } else {
            for (bucket in entries) {
                var entry: z1.n_2? = bucket
                while (entry != null) {
                    val next = entry.d as z1.n_2?
                    val hash = entry.b
                    // When the capacity changes, each node goes to hash % capacity; a lone node
                    // reaching an empty slot is reused, and any other is copied onto the slot's
                    // chain.
                    val slot = hash % newEntries.size
                    val existing = newEntries[slot]
                    if (existing == null && next == null) {
                        newEntries[slot] = entry
                    } else {
                        newEntries[slot] = z1.n_2(hash, entry.c as nh.o0_2, entry.e, existing)
                    }
                    entry = next
                }
            }
        }
        val hash = Math.abs(memoKey.hashCode())
        val slot = hash % newEntries.size
        newEntries[slot] = z1.n_2(hash, memoKey, memoValue, newEntries[slot])
        val newMemos = h5.d_2(nh.g_2(newSize, newEntries))
        // Only the memo table differs; options, restriction, trace and cycle markers pass through
        // unchanged.
        return b1_2(newMemos, key as mh.k_2, delegate as nh.w0_2?, target as ArrayList<*>, store as Set<*>, 14)
    }

    /**
     * Forwards to the p2 held in source.
     */
    override fun k(argumentName: pk.f_2?, enumClassId: pk.b_2, enumEntryName: pk.f_2) {
        (source as p2).k(argumentName, enumClassId, enumEntryName)
    }

    /**
     * Rejects an empty method. A null body is refused for POST, PUT, PATCH, PROPPATCH and REPORT,
     * and a non-null body is refused unless k8.a_2.B accepts the method. On success it stores both
     * for build.
     */
    fun method(method: String, body: em.g0_2?) {
        if (method.length <= 0) {
            throw IllegalArgumentException("method.isEmpty() == true")
        }
        if (body == null) {
            if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" ||
                method == "REPORT"
            ) {
                throw IllegalArgumentException("method $method must have a request body.")
            }
        } else if (!k8.a_2.B(method)) {
            throw IllegalArgumentException("method $method must not have a request body.")
        }
        key = method
        this.target = body
    }

    /**
     * Number of distinct event times.
     */
    override fun l(): Int = (key as LongArray).size

    /**
     * Returns null while the target's state has a non-zero a. Otherwise it returns whatever the
     * holder's e map stores for the id, which may also be null.
     */
    fun targetDataFor(targetId: Int): ic.f0_2? {
        val state = (key as HashMap<Int, mc.v_2>)[targetId]
        if (state != null && state.a != 0) {
            return null
        }
        return ((source as i2.e_2).e as HashMap<Int, ic.f0_2>)[targetId]
    }

    /**
     * Fails with j1_2 unless a set of the type was declared, then forwards to the container.
     */
    override fun <T> m(qualified: gb.s_2<T>): Set<T> {
        if (!(target as Set<*>).contains(qualified)) {
            throw j1_2("Attempting to request an undeclared dependency Set<$qualified>.")
        }
        return (store as gb.c_2).m(qualified)
    }

    /**
     * Fails with j1_2 unless a deferred of the type was declared, then forwards to the container.
     */
    override fun <T> n(qualified: gb.s_2<T>): gb.q_2<T> {
        if (!(delegate as Set<*>).contains(qualified)) {
            throw j1_2("Attempting to request an undeclared dependency Deferred<$qualified>.")
        }
        return (store as gb.c_2).n(qualified)
    }

    /**
     * Forwards to the p2 held in source.
     */
    override fun o(argumentName: pk.f_2?, value: Any?) {
        (source as p2).o(argumentName, value)
    }

    /**
     * Does nothing for an inactive target. When the target's current keys, read from xc.c_2.o,
     * contain the document, it records REMOVED. Otherwise it drops any pending change for the
     * document. Either way c is set and the target id is added to the document's target set.
     */
    fun removeDocumentFromTarget(targetId: Int, documentKey: jc.h_2, updatedDocument: jc.l_2?) {
        if (!isTargetActive(targetId)) return
        val state = ensureTargetState(targetId)
        val documentChanges = state.b
        if (((source as i2.e_2).b as xc.c_2).o(targetId).a.f(documentKey)) {
            state.c = true
            documentChanges[documentKey] = gc.f_2.REMOVED
        } else {
            state.c = true
            documentChanges.remove(documentKey)
        }
        val documentTargets = this.target as HashMap<jc.h_2, MutableSet<Int>>
        var targets = documentTargets[documentKey]
        if (targets == null) {
            targets = HashSet()
            documentTargets[documentKey] = targets
        }
        targets.add(targetId)
        // A non-null updated document is kept in delegate; resetTarget passes null, so no document
        // is stored.
        if (updatedDocument != null) {
            (delegate as HashMap<jc.h_2, jc.l_2>)[documentKey] = updatedDocument
        }
    }

    /**
     * Forwards to the p2 held in source.
     */
    override fun p(argumentName: pk.f_2?, classLiteral: uk.f_2) {
        (source as p2).p(argumentName, classLiteral)
    }

    /**
     * nm.d_2.v is called with a check that the target has a state whose a is 0. The state is then
     * replaced by an empty one and every key currently in the target goes through
     * removeDocumentFromTarget.
     */
    fun resetTarget(targetId: Int) {
        val targetStates = key as HashMap<Int, mc.v_2>
        nm.d_2.v(
            targetStates[targetId] != null && targetStates[targetId]!!.a == 0,
            "Should only reset active targets",
        )
        targetStates[targetId] = mc.v_2()
        val iterator = ((source as i2.e_2).b as xc.c_2).o(targetId).iterator()
        while (true) {
            val keys = iterator as nh.d1_2
            if (!(keys.b as Iterator<*>).hasNext()) {
                return
            }
            removeDocumentFromTarget(targetId, keys.next() as jc.h_2, null)
        }
    }

    /**
     * Wraps the class into a gb.s_2 and uses n, so the deferred declaration check applies.
     */
    override fun <T> q(anInterface: Class<T>): gb.q_2<T> = n(gb.s_2.a(anInterface))

    /**
     * Resolves one value with memoization and cycle detection. It pushes the value onto a copy of
     * the trace, looks up the memo table under the full key, then under the restricted key when a
     * restriction is set. On a miss it calls original.K and stores the result. It pops the trace
     * in a fresh context and returns that context with the value in an ic.o_2.
     */
    fun resolve(original: nh.f_2, resolveSource: nh.a1_2): ic.o_2 {
        if (nh.s_2.g()) {
            nh.s_2.d(traceDepth(), "resolving $original restrictToChild=${delegate as nh.w0_2?} in $resolveSource")
        }
        if (nh.s_2.g()) {
            nh.s_2.d(traceDepth(), "pushing trace $original")
        }
        // Copying the trace keeps the caller's context unchanged, so each call sees its own stack.
        val resolveStack = ArrayList<Any?>(this.target as ArrayList<*>)
        resolveStack.add(original)
        val memos = source as h5.d_2
        val options = key as mh.k_2
        val restrictToChild = delegate as nh.w0_2?
        val cycleMarkers = store as Set<*>
        val pushed = b1_2(memos, options, restrictToChild, resolveStack, cycleMarkers, 14)
        val fullKey = nh.o0_2(original, null)
        // The unrestricted memo is tried first; the restricted key is built and tried only when
        // that misses and a restriction exists.
        var cached = memos.I(fullKey)
        val restrictedKey: nh.o0_2?
        if (cached == null && restrictToChild != null) {
            restrictedKey = nh.o0_2(original, restrictToChild)
            cached = memos.I(restrictedKey)
        } else {
            restrictedKey = null
        }
        val result: ic.o_2
        if (cached != null) {
            if (nh.s_2.g()) {
                nh.s_2.d(
                    pushed.traceDepth(),
                    "using cached resolution $cached for $original restrictToChild $restrictToChild",
                )
            }
            result = ic.o_2(29, pushed, cached)
        } else {
            if (nh.s_2.g()) {
                nh.s_2.d(
                    pushed.traceDepth(),
                    "not found in cache, resolving " + original + "@" + System.identityHashCode(original),
                )
            }
            // A value that is in the cycle markers cannot be resolved here, and nh.e_2 is thrown
            // with the pushed context.
            if (cycleMarkers.contains(original)) {
                if (nh.s_2.g()) {
                    nh.s_2.d(
                        pushed.traceDepth(),
                        "Cycle detected, can't resolve; " + original + "@" + System.identityHashCode(original),
                    )
                }
                throw nh.e_2(pushed)
            }
            val resolved = original.K(pushed, resolveSource)
            val resolvedValue = resolved.c as nh.f_2?
            if (nh.s_2.g()) {
                nh.s_2.d(
                    pushed.traceDepth(),
                    "resolved to " + resolvedValue + "@" + System.identityHashCode(resolvedValue) + " from " +
                        original + "@" + System.identityHashCode(resolvedValue),
                )
            }
            // K returns the context to continue with, and the memo goes into that context, not
            // into the pushed one.
            val resolvedContext = resolved.b as b1_2
            val withMemo: b1_2
            // A value whose J() is not 2 is memoized only under the restricted key. Without a
            // restriction this is an error and throws `mh.b_2`, unless the options allow unresolved
            // values. Values with J() == 2, allowed unresolved ones and nulls are memoized under
            // the unrestricted key.
            if (resolvedValue != null && resolvedValue.J() != 2 && (restrictToChild != null || !options.allowUnresolved)) {
                if (restrictToChild == null) {
                    throw mh.b_2("resolveSubstitutions() did not give us a resolved object", null)
                }
                if (restrictedKey == null) {
                    throw mh.b_2("restrictedKey should not be null here", null)
                }
                if (nh.s_2.g()) {
                    nh.s_2.d(pushed.traceDepth(), "caching $restrictedKey result $resolvedValue")
                }
                withMemo = resolvedContext.putMemo(restrictedKey, resolvedValue)
            } else {
                if (nh.s_2.g()) {
                    nh.s_2.d(pushed.traceDepth(), "caching $fullKey result $resolvedValue")
                }
                withMemo = resolvedContext.putMemo(fullKey, resolvedValue)
            }
            result = ic.o_2(29, withMemo, resolvedValue)
        }
        val resultContext = result.b as b1_2
        val trace = resultContext.target as ArrayList<*>
        val poppedStack = ArrayList<Any?>(trace)
        // The last trace entry is removed from a copy, so the result context's own trace list is
        // not modified.
        val popped = poppedStack.removeAt(trace.size - 1) as nh.f_2
        if (nh.s_2.g()) {
            nh.s_2.d(resultContext.traceDepth() - 1, "popped trace $popped")
        }
        val popContext = b1_2(
            resultContext.source as h5.d_2,
            resultContext.key as mh.k_2,
            resultContext.delegate as nh.w0_2?,
            poppedStack,
            resultContext.store as Set<*>,
            14,
        )
        return ic.o_2(29, popContext, result.c as nh.f_2?)
    }

    /**
     * Returns this when the restriction is the same object. Otherwise it returns a copy that
     * differs only in the restriction.
     */
    fun restrict(restrictTo: nh.w0_2?): b1_2 {
        if (restrictTo === delegate as nh.w0_2?) {
            return this
        }
        return b1_2(source as h5.d_2, key as mh.k_2, restrictTo, this.target as ArrayList<*>, store as Set<*>, 14)
    }

    /**
     * Turns an event into a record and hands it to the scheduler. The transformer must be set, or
     * NullPointerException is thrown, and its output must be a ByteArray, paired with the
     * encoding. Two time values come from runtime.a and runtime.b. The gc.l_2 task runs on the
     * scheduler's executor with the callback.
     */
    fun send(event: c7.a_2, scheduleCallback: c7.f_2) {
        val runtime = store as f7.u_2
        val transportContext = source as f7.j_2
        val transportName = key as String
        val transformer = this.target as c7.d_2? ?: throw NullPointerException("Null transformer")
        val encoding = delegate as c7.b_2
        val scheduler = runtime.c
        val eventContext = transportContext.b(event.b)
        val builder = f7.h_2()
        builder.f = HashMap<Any?, Any?>()
        builder.d = runtime.a.e()
        builder.e = runtime.b.e()
        builder.a = transportName
        builder.c = f7.n_2(encoding, transformer.apply(event.a) as ByteArray)
        builder.b = null
        val eventInternal = builder.b()
        val defaultScheduler = scheduler as k7.a_2
        defaultScheduler.b.execute(gc.l_2(defaultScheduler, eventContext, scheduleCallback, eventInternal, 2))
    }

    override fun toString(): String =
        when (kind) {
            // Kind 11 prints its five slots with the labels shown; every other kind uses the
            // default Object text.
            11 ->
                "RemoteEvent{snapshotVersion=" + (source as jc.o_2) + ", targetChanges=" + (key as Map<*, *>) +
                    ", targetMismatches=" + (delegate as Map<*, *>) + ", documentUpdates=" +
                    (this.target as Map<*, *>) + ", resolvedLimboDocuments=" + (store as Set<*>) + "}"
            else -> super.toString()
        }

    /**
     * Saves the cross offset at which the line starts as m, lets the container see the line, then
     * records the line's last item index p and appends it.
     */
    fun addFlexLine(flexLines: MutableList<q7.c_2>, flexLine: q7.c_2, lastIndex: Int, sumCrossSize: Int) {
        flexLine.m = sumCrossSize
        (source as q7.a_2).h(flexLine)
        flexLine.p = lastIndex
        flexLines.add(flexLine)
    }

    /**
     * Writes the value into the saved map, then pushes it to any flow registered under the same
     * key in delegate or target; keys with no flow are only stored.
     */
    fun setSavedValue(value: Any?, key: String) {
        (source as LinkedHashMap<String, Any?>)[key] = value
        val flow = (delegate as LinkedHashMap<String, wl.s0_2?>)[key]
        if (flow != null) {
            (flow as l1_2).k(value)
        }
        val liveFlow = (this.target as LinkedHashMap<String, wl.s0_2?>)[key]
        if (liveFlow != null) {
            (liveFlow as l1_2).k(value)
        }
    }

    /**
     * Appends through em.s_2.b without removing earlier values, unlike header.
     */
    fun addHeader(name: String, value: String) {
        (delegate as em.s_2).b(name, value)
    }

    /**
     * Wraps the class into a gb.s_2 and uses m, so the set declaration check applies.
     */
    fun <T> setOfInstances(anInterface: Class<T>): Set<T> = m(gb.s_2.a(anInterface))

    /**
     * Takes overflow out of shrinkable items in proportion to their shrink weight j(). For
     * example, a line at 900 with a limit of 800 and total weight 2 gives 50 per unit, so a 300
     * item of weight 1 becomes 250. An item held at its lower bound is frozen and its weight
     * removed, and the pass repeats.
     */
    fun shrinkFlexItems(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        flexLine: q7.c_2,
        maxMainSize: Int,
        paddingAlongMainAxis: Int,
        calledRecursively: Boolean,
    ) {
        val container = source as q7.a_2
        val sizeBeforeShrink = flexLine.e
        val totalFlexShrink = flexLine.k
        // Nothing changes when no item can shrink or the line already fits.
        if (totalFlexShrink <= 0.0f || maxMainSize > sizeBeforeShrink) return
        val unitShrink = (sizeBeforeShrink - maxMainSize) / totalFlexShrink
        flexLine.e = paddingAlongMainAxis + flexLine.f
        if (!calledRecursively) {
            flexLine.g = Int.MIN_VALUE
        }
        var needsReshrink = false
        var largestCrossSize = 0
        var accumulatedRoundError = 0.0f
        for (i in 0 until flexLine.h) {
            val index = flexLine.o + i
            val child = container.c(index)
            if (child == null || child.visibility == View.GONE) continue
            val flexItem = child.layoutParams as q7.b_2
            val flexDirection = container.flexDirection
            val frozen = key as BooleanArray
            if (flexDirection == 0 || flexDirection == 1) {
                var childMeasuredWidth = child.measuredWidth
                val widthCache = store as LongArray?
                if (widthCache != null) {
                    childMeasuredWidth = widthCache[index].toInt()
                }
                var childMeasuredHeight = child.measuredHeight
                val heightCache = store as LongArray?
                if (heightCache != null) {
                    childMeasuredHeight = (heightCache[index] shr 32).toInt()
                }
                if (!frozen[index] && flexItem.j() > 0.0f) {
                    var rawCalculatedWidth = childMeasuredWidth - unitShrink * flexItem.j()
                    if (i == flexLine.h - 1) {
                        rawCalculatedWidth += accumulatedRoundError
                        accumulatedRoundError = 0.0f
                    }
                    var newWidth = Math.round(rawCalculatedWidth)
                    // An item that would go below m() is set to it and frozen; its weight leaves
                    // the total, so the next pass spreads the remaining overflow over the others.
                    if (newWidth < flexItem.m()) {
                        newWidth = flexItem.m()
                        frozen[index] = true
                        flexLine.k -= flexItem.j()
                        needsReshrink = true
                    } else {
                        accumulatedRoundError += rawCalculatedWidth - newWidth
                        val error = accumulatedRoundError.toDouble()
                        if (error > 1.0) {
                            newWidth++
                            accumulatedRoundError -= 1.0f
                        } else if (error < -1.0) {
                            newWidth--
                            accumulatedRoundError += 1.0f
                        }
                    }
                    val childHeightMeasureSpec = getChildHeightMeasureSpecInternal(heightMeasureSpec, flexItem, flexLine.m)
                    val childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                    childMeasuredWidth = child.measuredWidth
                    childMeasuredHeight = child.measuredHeight
                    updateMeasureCache(index, childWidthMeasureSpec, childHeightMeasureSpec, child)
                    container.i(child, index)
                }
                largestCrossSize = Math.max(
                    largestCrossSize,
                    childMeasuredHeight + flexItem.u() + flexItem.r() + container.k(child),
                )
                flexLine.e += childMeasuredWidth + flexItem.s() + flexItem.B()
            } else {
                var childMeasuredHeight = child.measuredHeight
                val heightCache = store as LongArray?
                if (heightCache != null) {
                    childMeasuredHeight = (heightCache[index] shr 32).toInt()
                }
                var childMeasuredWidth = child.measuredWidth
                val widthCache = store as LongArray?
                if (widthCache != null) {
                    childMeasuredWidth = widthCache[index].toInt()
                }
                if (!frozen[index] && flexItem.j() > 0.0f) {
                    var rawCalculatedHeight = childMeasuredHeight - unitShrink * flexItem.j()
                    if (i == flexLine.h - 1) {
                        rawCalculatedHeight += accumulatedRoundError
                        accumulatedRoundError = 0.0f
                    }
                    var newHeight = Math.round(rawCalculatedHeight)
                    // In the vertical branch the lower bound is D(), and the width spec comes from
                    // getChildWidthMeasureSpecInternal.
                    if (newHeight < flexItem.D()) {
                        newHeight = flexItem.D()
                        frozen[index] = true
                        flexLine.k -= flexItem.j()
                        needsReshrink = true
                    } else {
                        accumulatedRoundError += rawCalculatedHeight - newHeight
                        val error = accumulatedRoundError.toDouble()
                        if (error > 1.0) {
                            newHeight++
                            accumulatedRoundError -= 1.0f
                        } else if (error < -1.0) {
                            newHeight--
                            accumulatedRoundError += 1.0f
                        }
                    }
                    val childWidthMeasureSpec = getChildWidthMeasureSpecInternal(widthMeasureSpec, flexItem, flexLine.m)
                    val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                    childMeasuredWidth = child.measuredWidth
                    childMeasuredHeight = child.measuredHeight
                    updateMeasureCache(index, childWidthMeasureSpec, childHeightMeasureSpec, child)
                    container.i(child, index)
                }
                largestCrossSize = Math.max(
                    largestCrossSize,
                    childMeasuredWidth + flexItem.s() + flexItem.B() + container.k(child),
                )
                flexLine.e += childMeasuredHeight + flexItem.u() + flexItem.r()
            }
            flexLine.g = Math.max(flexLine.g, largestCrossSize)
        }
        // The pass repeats only when an item froze and the line size changed, which ends the
        // recursion once sizes settle.
        if (needsReshrink && sizeBeforeShrink != flexLine.e) {
            shrinkFlexItems(widthMeasureSpec, heightMeasureSpec, flexLine, maxMainSize, paddingAlongMainAxis, true)
        }
    }

    /**
     * Produces the request from the collected parts and throws IllegalStateException when url was
     * never called. Tags are copied into an unmodifiable map, or an empty map when there are none,
     * so later tag calls leave a built request unchanged.
     */
    fun build(): qa.o_2 {
        val url = source as em.v_2? ?: throw IllegalStateException("url == null")
        val method = key as String
        val headers = (delegate as em.s_2).g()
        val body = this.target as em.g0_2?
        val tags = store as LinkedHashMap<*, *>
        val immutableTags: Map<*, *> = if (tags.isEmpty()) {
            emptyMap<Any?, Any?>()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        return qa.o_2(url, method, headers, body, immutableTags)
    }

    /**
     * Sets the width to the line's cross size minus the horizontal margins and container.k,
     * clamped to m()..J(). The height stays as cached or measured. For example, cross size 200
     * with margins of 8 and 8 gives 184.
     */
    fun stretchViewHorizontally(view: View, crossSize: Int, index: Int) {
        val flexItem = view.layoutParams as q7.b_2
        val availableWidth = crossSize - flexItem.s() - flexItem.B()
        val container = source as q7.a_2
        val newWidth = Math.min(Math.max(availableWidth - container.k(view), flexItem.m()), flexItem.J())
        val measuredSizeCache = store as LongArray?
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            if (measuredSizeCache != null) (measuredSizeCache[index] shr 32).toInt() else view.measuredHeight,
            View.MeasureSpec.EXACTLY,
        )
        val widthSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY)
        view.measure(widthSpec, heightSpec)
        updateMeasureCache(index, widthSpec, heightSpec, view)
        container.i(view, index)
    }

    /**
     * Forwards to the p2 held in source.
     */
    override fun z(argumentName: pk.f_2?): ik.l_2? = (source as p2).z(argumentName)

    /**
     * Sets the height to the line's cross size minus the vertical margins and container.k, clamped
     * to D()..G(). The width stays as cached or measured.
     */
    fun stretchViewVertically(view: View, crossSize: Int, index: Int) {
        val flexItem = view.layoutParams as q7.b_2
        val availableHeight = crossSize - flexItem.u() - flexItem.r()
        val container = source as q7.a_2
        val newHeight = Math.min(Math.max(availableHeight - container.k(view), flexItem.D()), flexItem.G())
        val measuredSizeCache = store as LongArray?
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            if (measuredSizeCache != null) measuredSizeCache[index].toInt() else view.measuredWidth,
            View.MeasureSpec.EXACTLY,
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY)
        view.measure(widthSpec, heightSpec)
        updateMeasureCache(index, widthSpec, heightSpec, view)
        container.i(view, index)
    }

    companion object {

        @JvmStatic
        fun buildCenteredFlexLines(mainSize: Int, totalCrossSize: Int, flexLines: List<q7.c_2>): ArrayList<q7.c_2> {
            val padding = (mainSize - totalCrossSize) / 2
            val result = ArrayList<q7.c_2>()
            val dummyLine = q7.c_2()
            dummyLine.g = padding
            val size = flexLines.size
            for (i in 0 until size) {
                if (i == 0) {
                    result.add(dummyLine)
                }
                result.add(flexLines[i])
                if (i == flexLines.size - 1) {
                    result.add(dummyLine)
                }
            }
            return result
        }

        @JvmStatic
        fun buildReorderedIndices(childCount: Int, orders: ArrayList<q7.d_2>, orderCache: SparseIntArray): IntArray {
            Collections.sort(orders)
            orderCache.clear()
            val reorderedIndices = IntArray(childCount)
            var i = 0
            for (order in orders) {
                reorderedIndices[i] = order.a
                orderCache.append(order.a, order.b)
                i++
            }
            return reorderedIndices
        }
    }
}
