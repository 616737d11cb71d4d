/*
 * Looks up a value from the object held in owner each time invoke runs, and picks one of two
 * lookups by id. Even ids from 0 to 28 call i() on that value. Odd ids, and every id above 28 or
 * below 0, call g() when the value is a k_2 and otherwise fall back to r1.a_2.b. getValue is
 * called again on each invoke, so this class caches nothing.
 */
package app.dispatch;

import androidx.lifecycle.g1_2;
import androidx.lifecycle.k_2;

import ni.e_2;

public final class LiveDataValueSupplier implements bj.a_2 {

    /**
     * Typed as Object but only ever set from the e_2 constructor argument; each case casts it back
     * to e_2.
     */
    public final Object owner;
    public final int id;

    public LiveDataValueSupplier(e_2 owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return switch (id) {
            // Casts the value to g1_2 first, so a value of any other type throws
            // ClassCastException.
            case 0 -> ((g1_2) ((e_2) owner).getValue()).i();
            // For example, id 1 with a value that is not a k_2 yields r1.a_2.b and does not call
            // g().
            case 1 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 2 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 3 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 4 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 5 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 6 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 7 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 8 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 9 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 10 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 11 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 12 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 13 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 14 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 15 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 16 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 17 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 18 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 19 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 20 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 21 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 22 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 23 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 24 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 25 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 26 -> ((g1_2) ((e_2) owner).getValue()).i();
            case 27 -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
            case 28 -> ((g1_2) ((e_2) owner).getValue()).i();
            // The default catches id 29 and above as well as negative ids, and all of them use the
            // odd-id lookup.
            default -> ((g1_2) ((e_2) owner).getValue()) instanceof k_2 factory ? factory.g() : r1.a_2.b;
        };
    }
}
