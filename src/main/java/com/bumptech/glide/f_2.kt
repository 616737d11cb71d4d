/*
 * Holds state for one of two setups, chosen by the constructor. The no-argument form sets only b,
 * c, a_3 and n. The four-argument form takes a diff callback plus three more objects and builds
 * atomic holders, a listener list, a dispatcher and a chain of values from the callback's k. All
 * fields are untyped, so callers must cast them.
 */
package com.bumptech.glide

import app.dispatch.ActionDispatcher

import app.movie.detail.y1_2

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import app.stream.t0_2
import app.stream.z0_2

class f_2 {

    @JvmField val b: Any
    @JvmField val c: Any
    @JvmField var a_3: Int = 0
    @JvmField var n: Any? = null
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null
    @JvmField var g: Any? = null
    @JvmField var h: Any? = null
    @JvmField var i: Any? = null
    @JvmField var j: Any? = null
    @JvmField var k: Any? = null
    @JvmField var l: Any? = null
    @JvmField var m: Any? = null
    @JvmField var o: Any? = null

    /**
     * Fields d through m and o stay null here, and a_3 is set to 4.
     */
    constructor() {
        b = t.e_2(0)
        c = b8.i(13)
        a_3 = 4
        n = x5.e_2()
    }

    /**
     * a_3 keeps its default of 0 in this form.
     */
    constructor(diffCallback: s4.b_2, c: oc.g_2, d: ri.i, e: ri.i) {
        b = diffCallback
        this.c = c
        this.d = d
        this.e = e
        f = z0_2.c(false)
        g = AtomicReference<Any?>(null)
        // The callback must be built before the chain below, which reads its k and l. It receives
        // this while fields i through o are still null.
        val callback = j4.c_2(this, d)
        h = callback
        i = AtomicInteger(0)
        val currentQueue = y1_2(callback.k, 1)
        val stateFlow = z0_2.g(currentQueue, -1)
        val transformed = af.g_2(stateFlow, null, this)
        val wrapped = a6.i(transformed)
        j = z0_2.s(wrapped, yl.o_2.a)
        val listenerState = callback.l
        t0_2(listenerState, null)
        k = AtomicReference<Any?>(null)
        l = CopyOnWriteArrayList<Any?>()
        // The dispatcher gets this with case 11, after fields d through l are set.
        m = ActionDispatcher(this, 11)
        n = a.a_2.I(
            bf.e_2(9)
        )
        o = b9.f_2(this)
    }
}
