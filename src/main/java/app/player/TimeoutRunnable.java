/*
 * A Runnable whose methodID picks its action: 0 reports an adopt_timeout event to AdoptTracker,
 * and 1 does nothing.
 */
package app.player;

import android.os.Handler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class TimeoutRunnable implements Runnable {

    public final int methodID;

    /**
     * The id is fixed per instance, so each posted instance always takes the same branch.
     */
    public TimeoutRunnable(int methodID) {
        this.methodID = methodID;
    }

    private final void noOp() {
    }

    @Override
    public final void run() {
        switch (this.methodID) {
            case 0: {
                Handler handler = AdoptTracker.adoptTimeoutHandler;
                AdoptTracker.trackEvent("adopt_timeout");
                break;
            }
            case 1:
                break;
            default: {
                int value = AlarmManagerSchedulerBroadcastReceiver.a;
                break;
            }
        }
    }
}
