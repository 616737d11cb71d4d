/*
 * Zero-argument action on a SeriesDetailFragment, chosen by action: 0 reports as a Boolean whether
 * the fragment's binding is currently set. Any other value dismisses the fragment's contentBinding
 * if there is one and returns Unit.
 */
package app.series3;

import functions.Function0;
import lang.Unit;
import app.reflect.ContentBinding;

public final class NullCheckAction implements Function0 {
    public final int action;
    public final SeriesDetailFragment owner;

    public NullCheckAction(final SeriesDetailFragment owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {

        switch (action) {
            case 0:
                return owner.binding != null;
            default:
                {
                    ContentBinding contentBinding = owner.contentBinding;
                    if (contentBinding != null) {
                        contentBinding.dismiss();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
