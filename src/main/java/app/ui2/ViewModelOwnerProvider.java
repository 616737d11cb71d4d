/*
 * Resolves a d1_2 for a LiveFragment each time invoke runs, consulting the value behind lazyStore
 * before the fragment itself. Modes 0, 1 and every other value run identical steps, so mode never
 * changes the result, and nothing is cached between calls.
 */
package app.ui2;

import androidx.lifecycle.d1_2;
import androidx.lifecycle.g1_2;
import androidx.lifecycle.k_2;

import bj.a_2;

public final class ViewModelOwnerProvider implements a_2 {
    /**
     * Stored as Object but always built from a ni.e_2 and cast back to it in invoke.
     */
    public final Object lazyStore;
    public final int mode;
    public final LiveFragment owner;

    public ViewModelOwnerProvider(final LiveFragment liveFragment, final ni.e_2 lazyHolder, final int mode) {
        this.mode = mode;
        this.owner = liveFragment;
        this.lazyStore = lazyHolder;
    }

    // Uses the store owner's default factory if it has one, else the fragment's.
    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // getValue runs on each invoke; the value must be a g1_2 or the cast throws, and a
                // null value passes the cast but fails instanceof, so it falls back to the
                // fragment.
                final g1_2 value = (g1_2)((ni.e_2)this.lazyStore).getValue();
                k_2 factoryOwner;
                if (value instanceof k_2) {
                    factoryOwner = (k_2)value;
                }
                else {
                    factoryOwner = null;
                }
                d1_2 factory;
                if (factoryOwner != null) {
                    factory = factoryOwner.f();
                    // A k_2 whose f() gives null also falls back to the fragment rather than
                    // returning null.
                    if (factory != null) {
                        return factory;
                    }
                }
                factory = this.owner.f();
                return factory;
            }
            case 1: {
                final g1_2 value2 = (g1_2)((ni.e_2)this.lazyStore).getValue();
                k_2 factoryOwner2;
                if (value2 instanceof k_2) {
                    factoryOwner2 = (k_2)value2;
                }
                else {
                    factoryOwner2 = null;
                }
                d1_2 factory2;
                if (factoryOwner2 != null) {
                    factory2 = factoryOwner2.f();
                    if (factory2 != null) {
                        return factory2;
                    }
                }
                factory2 = this.owner.f();
                return factory2;
            }
            default: {
                final g1_2 value3 = (g1_2)((ni.e_2)this.lazyStore).getValue();
                k_2 factoryOwner3;
                if (value3 instanceof k_2) {
                    factoryOwner3 = (k_2)value3;
                }
                else {
                    factoryOwner3 = null;
                }
                d1_2 factory3;
                if (factoryOwner3 != null) {
                    factory3 = factoryOwner3.f();
                    if (factory3 != null) {
                        return factory3;
                    }
                }
                factory3 = this.owner.f();
                return factory3;
            }
        }
    }
}
