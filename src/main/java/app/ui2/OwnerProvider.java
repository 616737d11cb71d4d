/*
 * Supplies the LiveFragment given at construction; every mode returns that same owner, so the mode
 * value has no effect on the result.
 */
package app.ui2;

import bj.a_2;

public final class OwnerProvider implements a_2 {
    public final int mode;
    public final LiveFragment owner;

    public OwnerProvider(final LiveFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 2: {
                return this.owner;
            }
            case 1: {
                return this.owner;
            }
            default: {
                return this.owner;
            }
        }
    }
}
