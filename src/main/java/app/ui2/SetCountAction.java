/*
 * Sets the discover year filter to count, writing its decimal text as the shown label and the
 * number to the view model; count 7 shows "7".
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetCountAction implements Function0<Object> {
    public final int count;
    public final DiscoverScreenHolder owner;

    public SetCountAction(final DiscoverScreenHolder discoverScreenHolder, final int count) {
        this.owner = discoverScreenHolder;
        this.count = count;
    }

    @Override
    public final Object invoke() {
        final int count = this.count;
        this.owner.yearValue = String.valueOf(count);
        this.owner.viewModel.setYear(count);
        return Unit.INSTANCE;
    }
}
