/*
 * Returns an object chosen by id from the captured owner, mostly view-model store owners. Some ids
 * return owner directly, others call invoke on owner as a supplier, and a few build new values.
 * Chains form when owner is itself a ProviderSupplier, so one invoke can pass through several
 * suppliers before it returns.
 */
package app.dispatch;

import androidx.lifecycle.g1_2;

import app.live.PlayerHolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ProviderSupplier implements bj.a_2 {
    @Override
    public Object invoke() {
        // Even cases up to 24 hand back the captured view-model store owner;
        // the odd ones resolve the owner through another supplier.
        return switch (id) {
            case 0 -> (SearchFragment) owner;
            // Recurses into another ProviderSupplier, whose own id decides what comes back; the
            // g1_2 cast throws ClassCastException if that result has another type.
            case 1 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 2 -> owner;
            case 3 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 4 -> owner;
            case 5 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 6 -> owner;
            case 7 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 8 -> owner;
            case 9 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 10 -> owner;
            case 11 -> (g1_2) ((ProviderSupplier) owner).invoke();
            // Ids 12 to 16 accept any bj.a_2, not only a ProviderSupplier.
            case 12 -> (g1_2) ((bj.a_2) owner).invoke();
            case 13 -> (g1_2) ((bj.a_2) owner).invoke();
            case 14 -> (g1_2) ((bj.a_2) owner).invoke();
            case 15 -> (g1_2) ((bj.a_2) owner).invoke();
            case 16 -> (g1_2) ((bj.a_2) owner).invoke();
            case 17 -> owner;
            case 18 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 19 -> owner;
            case 20 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 21 -> owner;
            case 22 -> (g1_2) ((ProviderSupplier) owner).invoke();
            case 23 -> owner;
            case 24 -> (g1_2) ((ProviderSupplier) owner).invoke();
            // Builds a new array whose slots are all null, sized to the owner array's length; for
            // example, three elements give an array of three nulls.
            case 25 -> new t5.c_2[((wl.h_2[]) owner).length];
            case 26 -> {
                final CapturedValues values = (CapturedValues) owner;
                yield zk.x_2.a(
                        "Scope for type parameter " + ((pk.f_2) values.second).b(),
                        ((tj.h_2) values.first).getUpperBounds()
                );
            }
            case 27 -> {
                final tj.p_2 descriptor = (tj.p_2) owner;
                // Collects into a HashSet, so an element returned by both b and c, or for several
                // keys, is kept only once.
                final Collection collection = new HashSet<>();

                for (final pk.f_2 it : (Set<pk.f_2>) descriptor.e.y.invoke()) {
                    // A null key calls tj.p_2.h(5) and then throws null, which raises
                    // NullPointerException.
                    if (it == null) {
                        tj.p_2.h(5);
                        throw null;
                    }

                    collection.addAll((Collection) descriptor.b.invoke(it));
                    collection.addAll((Collection) descriptor.c.invoke(it));
                }

                yield collection;
            }
            case 28 -> (List) owner;
            // Every id above 28, and any negative id, casts owner to PlayerHolder.
            default -> (PlayerHolder) owner;
        };
    }

    public final Object owner;
    public final int id;
    public ProviderSupplier(Object owner, int id) {
        this.id = id;
        this.owner = owner;
    }
}
