/*
 * Merges and writes out saved state for a set of state handles. b() runs once until the next a():
 * it combines the current bundle c with the bundle the registry holds under the provider key and
 * sets the flag. a() writes c plus every non-empty handle bundle, keyed by name, then clears the
 * flag. The handles holder is created lazily from owner.
 */
package androidx.lifecycle

import aa.y_2
import android.os.Bundle
import androidx.core.os.bundleOf
import c5.d_2
import l1.h0_2

class w0_2(
    savedStateRegistry: y_2,
    owner: g1_2,
) : d_2 {
    @JvmField var b = false
    @JvmField var c: Bundle? = null
    @JvmField val a_3: y_2 = savedStateRegistry
    @JvmField val d: Lazy<Any?> = lazy(v0_2(owner, 0))

    override fun a(): Bundle {
        val bundle = bundleOf()
        val c = this.c
        if (c != null) bundle.putAll(c)
        for ((key, value) in (d.value as x0_2).b.entries) {
            val bundle1 = ((value as r0_2).b.f as h0_2).a()
            // Empty handle bundles are left out, so they don't overwrite restored entries.
            if (!bundle1.isEmpty) bundle.putBundle(key as String, bundle1)
        }
        this.b = false
        return bundle
    }

    fun b() {
        if (!this.b) {
            val bundle = this.a_3.v("androidx.lifecycle.internal.SavedStateHandlesProvider")
            val bundle1 = bundleOf()
            val c = this.c

            if (c != null) {
                bundle1.putAll(c)
            }
            if (bundle != null) {
                bundle1.putAll(bundle)
            }
            this.c = bundle1
            this.b = true
            // Forces creation of the handles holder.
            d.value as x0_2
        }
    }
}
