/*
 * Rates a playing stream's health from recorded stalls, HTTP status, seek state and the network
 * environment, and tells listeners when the rating changes. checkHealth builds a
 * StreamHealthSignals snapshot and lets ClampUtil.evaluate rate it. A bad rating goes to setState,
 * which logs it and fires onStateEvent each time. It fires onStateChanged only when the state is
 * new or two minutes have passed, and then launches a report job. reset clears the stall data and
 * returns to OK.
 */
package app.player;

import android.util.Log;
import app.coroutines.CoroutineBuilders;
import app.coroutines.JobCoroutine;
import app.coroutines.ParseJob;
import app.flow.ReportLambda;
import app.functions.NullaryFunction;
import app.readonly.StallRecorder;
import app.series.worker.SearchUpdateLambda;
import app.util.ClampUtil;

public final class StreamHealthMonitor {

    public final androidx.lifecycle.r_2 scope;
    public final NullaryFunction clock;
    public final PrefetchContinuation timeoutPolicy;
    public final PrefetchContinuation retryPolicy;
    public final NetworkEnvironmentSource snapshotSource;
    public final PlayerFunctionAdapter onStateChanged;
    public final PlayerFunctionAdapter onStateEvent;
    public final StallRecorder stalls;

    /**
     * Starts at OK and changes only through setState, which ignores a repeat of the current state.
     */
    public StreamHealthState state;

    public long lastCheckMs;
    public boolean checkRunning;

    public StreamHealthState lastReportedState;
    public long lastReportedMs;
    public JobCoroutine reportJob;

    public long longestStallMs;
    public long bytesRead;
    public Integer httpStatus;
    public boolean seeking;

    public StreamHealthMonitor(
            androidx.lifecycle.r_2 scope,
            NullaryFunction clock,
            PrefetchContinuation timeoutPolicy,
            PrefetchContinuation retryPolicy,
            NetworkEnvironmentSource snapshotSource,
            PlayerFunctionAdapter onStateChanged,
            PlayerFunctionAdapter onStateEvent) {
        this.scope = scope;
        this.clock = clock;
        this.timeoutPolicy = timeoutPolicy;
        this.retryPolicy = retryPolicy;
        this.snapshotSource = snapshotSource;
        this.onStateChanged = onStateChanged;
        this.onStateEvent = onStateEvent;
        this.stalls = new StallRecorder();
        this.state = StreamHealthState.OK;
    }

    public final void checkHealth() {
        StreamHealthSignals snapshot = buildSnapshot(null, null);
        StreamHealthState instant = ClampUtil.evaluate(snapshot);
        // An OK result does not call setState, so a state that is already degraded is left in
        // place by this path.
        if (instant != StreamHealthState.OK) {
            setState(instant);
            return;
        }
        // Immediate signals are healthy. Has there been a recent stall?
        if (checkRunning || stalls.isEmpty()) return;
        // A lastCheckMs of 0 means no deeper check has run yet. Otherwise, with a last check at
        // 100000 and now at 130000, 30000 < 45000 and the call returns.
        if (lastCheckMs != 0L && ((Number) clock.invoke()).longValue() - lastCheckMs < 45_000L) return;

        // Recorded stalls and nothing wrong right now: look closer, at most once every 45 s.
        StreamHealthSignals bare = buildSnapshot(999_999L, null);
        StreamHealthState withStall = ClampUtil.evaluate(bare);
        // An OK answer returns without stamping lastCheckMs, so the next call can try again
        // straight away.
        if (withStall == StreamHealthState.OK) return;

        lastCheckMs = ((Number) clock.invoke()).longValue();
        // Set before the launch, so later calls stop at the checkRunning guard while this check is
        // pending.
        checkRunning = true;
        CoroutineBuilders.launch(scope, null, null, new SearchUpdateLambda(this, null, 14), 3);
    }

    public final void setState(StreamHealthState newState) {
        if (newState == state) return;
        state = newState;
        StreamHealthState ok = StreamHealthState.OK;
        PlayerFunctionAdapter onChanged = onStateChanged;
        if (newState == ok) {
            // Recovered: cancel any pending report and notify.
            ParseJob existing = reportJob;
            if (existing != null) {
                existing.cancel(null);
            }
            reportJob = null;
            onChanged.invoke(ok);
            return;
        }
        // Degraded: log it and notify.
        int stallCount = stalls.count;
        long longest = longestStallMs;
        Integer http = httpStatus;
        Log.i("StreamHealth", "stream health: " + newState + " (stalls=" + stallCount + ", longest=" + longest + "ms, http=" + http + ")");
        onStateEvent.invoke(newState);
        // A new state is reported at once, the same state again at most every two minutes.
        StreamHealthState lastState = lastReportedState;
        long lastMs = lastReportedMs;
        long now = ((Number) clock.invoke()).longValue();
        // Suppose X is reported at 0 s, OK at 30 s, and X again at 60 s. onStateEvent fires, but
        // onStateChanged does not, because X matches the last reported state and only 60 s have
        // passed.
        if (newState != ok && (newState != lastState || now - lastMs >= 120_000L)) {
            lastReportedState = newState;
            lastReportedMs = ((Number) clock.invoke()).longValue();
            onChanged.invoke(newState);
            // The previous report job is cancelled, so at most one launched here stays running.
            ParseJob job = reportJob;
            if (job != null) {
                job.cancel(null);
            }
            reportJob = CoroutineBuilders.launch(scope, null, null, new ReportLambda(this, null, 4), 3);
        }
    }

    /** Clears all recorded stall data and returns to the OK state. */
    public final void reset() {
        ParseJob job = reportJob;
        if (job != null) {
            job.cancel(null);
        }
        reportJob = null;
        // Clearing the last reported state makes the next degraded state report at once.
        lastReportedState = null;
        lastReportedMs = 0L;
        stalls.clear();
        longestStallMs = 0L;
        bytesRead = 0L;
        httpStatus = null;
        seeking = false;
        // Notifies listeners only if the state was not already OK.
        setState(StreamHealthState.OK);
    }

    public final StreamHealthSignals buildSnapshot(Long controlKbps, Boolean providerApiOk) {
        // The network environment is read fresh on each call, while controlKbps and providerApiOk
        // are passed through as given.
        NetworkEnvironment env = (NetworkEnvironment) snapshotSource.invoke();
        return new StreamHealthSignals(
                stalls.count,
                longestStallMs,
                controlKbps,
                httpStatus,
                env.isWifi,
                env.wifiRssiDbm,
                providerApiOk,
                seeking,
                env.isReconnecting);
    }
}
