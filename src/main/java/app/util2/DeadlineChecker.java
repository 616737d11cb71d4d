/*
 * isExpired is true only when the clock's reading, as a long, exceeds deadline; an equal reading
 * counts as not expired.
 */
package app.util2;

import bj.a_2;

public final class DeadlineChecker {
    public final a_2 clock;
    public volatile long deadline;

    public DeadlineChecker() {
        a_2 function0 = CastMember.INSTANCE;
        this.clock = function0;
    }

    public final boolean isExpired() {
        return ((Number)this.clock.invoke()).longValue() > deadline;
    }
}
