/*
 * Runs one of three jobs, chosen by kind, over five untyped fields whose meaning depends on that
 * kind. Kind 0 cancels all pending entries in a collection except the one in first, cancels two
 * optional futures, and removes a call from its channel's summary holder. When that leaves the
 * holder's set empty, it fires the channel's termination callback. Kind 1 asks the bound
 * measurement service for conditional properties, puts the result in an AtomicReference and wakes
 * any thread waiting on it. Any other kind fetches the same properties and hands a converted list
 * to a delivery callback, or an empty list if the fetch fails.
 */
package app.search;

import android.os.RemoteException;
import android.text.TextUtils;

import app.measurement.AppInfo;
import app.measurement.MeasurementService;
import app.measurement.MeasurementServiceClient;
import app.measurement.MeasurementUtils;
import app.rpc.Status;
import app.state.SummaryHolder;

import com.google.android.gms.internal.measurement.zzdg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalPropertyTask implements Runnable {
    public final int kind;
    public final Object second;
    public final Object first;
    public final Object holder;
    public final Object third;
    public final Object owner;

    /**
     * Arguments come in the order owner, holder, first, second, third, kind, which differs from
     * the field order; each branch of run casts them to different types.
     */
    public ConditionalPropertyTask(Object owner, Object holder, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Holds the AtomicReference's monitor for the whole fetch, so a thread waiting on it finds a
     * value already set when it wakes. When no service is bound, or the call throws
     * RemoteException, the value is an empty list.
     */
    private final void fetchConditionalProperties() {
        AtomicReference referenceToThis = (AtomicReference) this.holder;
        synchronized (referenceToThis) {
            try {
                MeasurementServiceClient service = (MeasurementServiceClient) this.owner;
                MeasurementService service2 = service.boundService;
                if (service2 != null) {
                    if (TextUtils.isEmpty(null)) {
                        AppInfo info = (AppInfo) this.third;
                        referenceToThis.set(service2.fetchConditionalProperties((String) this.first, (String) this.second, info));
                    } else {
                        referenceToThis.set(service2.fetchLegacyConditionalProperties(null, (String) this.first, (String) this.second));
                    }
                    ((MeasurementServiceClient) this.owner).markActive();
                    return;
                }
                service.zzj().errorLog.logArgs("(legacy) Failed to get conditional properties; not connected to service", null, (String) this.first, (String) this.second);
                referenceToThis.set(Collections.EMPTY_LIST);
            } catch (RemoteException ex) {
                ((MeasurementServiceClient) this.owner).zzj().errorLog.logArgs("(legacy) Failed to get conditional properties; remote exception", null, (String) this.first, ex);
                referenceToThis.set(Collections.EMPTY_LIST);
            } finally {
                // The notify sits in finally so a waiter is woken on success and on failure alike;
                // it is legal here because the synchronized block holds the monitor.
                referenceToThis.notify();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:

                // Entries are compared by identity with first, so only that exact object is spared
                // the cancel with CANCEL_STATUS.
                for (Object entry : (Collection) this.holder) {
                    if (entry != this.first) {
                        PendingEntry state = (PendingEntry) entry;
                        ManagedCall leaveAction = state.call;
                        Status status = ManagedCall.CANCEL_STATUS;
                        leaveAction.cancel(status);
                    }
                }
                Object firstFuture = this.second;
                // Either future may be null; cancel(false) lets a task that is already running
                // finish instead of interrupting it.
                if (firstFuture != null) {
                    ((Future) firstFuture).cancel(false);
                }
                Object secondFuture = this.third;
                if (secondFuture != null) {
                    ((Future) secondFuture).cancel(false);
                }
                ManagedCall leaveAction2 = (ManagedCall) this.owner;
                SummaryHolder connectMonitor3 = ((ChannelCore) leaveAction2.context.target).summaryHolder;
                Status shutdownStatus = null;
                // The call is removed and the set is checked for emptiness under one lock. The
                // stored shutdown status is captured only when this removal empties the set, and
                // the set is then replaced with a fresh one.
                synchronized (connectMonitor3.lock) {
                    ((HashSet) connectMonitor3.calls).remove(leaveAction2);
                    if (((HashSet) connectMonitor3.calls).isEmpty()) {
                        shutdownStatus = (Status) connectMonitor3.shutdownStatus;
                        connectMonitor3.calls = new HashSet<>();
                    }
                }
                // Stays null while other calls remain or no shutdown status was stored. The
                // callback runs outside the lock.
                if (shutdownStatus != null) {
                    ((ChannelCore) connectMonitor3.channel).shutdownCallback.onTerminated(shutdownStatus);
                }
                return;

            case 1:

                this.fetchConditionalProperties();
                return;
            default:
                AppInfo info2 = (AppInfo) this.second;
                String name = (String) this.first;
                String scope = (String) this.holder;
                zzdg power = (zzdg) this.third;
                MeasurementServiceClient service = (MeasurementServiceClient) this.owner;

                // Starts empty, so the finally block delivers an empty list when the service is
                // unbound or the call throws.
                ArrayList list = new ArrayList<>();
                try {
                    MeasurementService service2 = service.boundService;
                    if (service2 != null) {
                        list = MeasurementUtils.toPropertyList(service2.fetchConditionalProperties(scope, name, info2));
                        service.markActive();
                        // Returning inside try still runs finally, which delivers the fetched
                        // list.
                        return;
                    }
                    service.zzj().errorLog.logPair("Failed to get conditional properties; not connected to service", scope, name);
                } catch (RemoteException p2) {
                    service.zzj().errorLog.logArgs("Failed to get conditional properties; remote exception", scope, name, p2);
                    return;
                } finally {
                    service.getUtils().deliverProperties(power, list);
                }
                return;
        }
    }
}
