package app.search;

import app.link.TransportPinger;
import app.net.NetworkTransport;
import app.rpc.Status;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mode 0 closes the transport when a keepalive fails. Any other mode handles the ping timer
 * firing, with the manager's state deciding the step. In state 2 it moves to state 4, schedules
 * the shutdown task after timeoutNanos and sends a ping. In state 3 it schedules the ping again
 * for the time still left and moves back to state 2.
 */
public final class KeepAliveTask implements Runnable {
    public final int mode;

    public final KeepAliveManager keepAlive;

    public KeepAliveTask(KeepAliveManager keepAliveManager, int mode) {
        this.mode = mode;
        this.keepAlive = keepAliveManager;
    }

    private final void onKeepAliveFailed() {
        KeepAliveManager manager = keepAlive;
        boolean closing = false;
        // Reading and setting the state under the manager's lock means only the first caller to
        // move it to 6 terminates the transport. Later calls find state 6 and do nothing.
        synchronized (manager) {
            KeepAliveManager current = keepAlive;
            if (current.state != 6) {
                current.state = 6;
                closing = true;
            }
        }

        // Termination runs after the lock is released.
        if (closing) {
            ((NetworkTransport) keepAlive.pinger.transport).terminate(Status.UNAVAILABLE.withDescription("Keepalive failed. The connection is likely gone"));
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                onKeepAliveFailed();
                return;
            default:
                KeepAliveManager manager = keepAlive;
                boolean send = false;
                synchronized (manager) {
                    // The pending ping reference is cleared before the state is inspected.
                    manager.pingFuture = null;
                    int i = manager.state;
                    if (i == 2) {
                        manager.state = 4;
                        ScheduledExecutorService scheduler = manager.scheduler;
                        long time = manager.timeoutNanos;
                        TimeUnit NANOSECONDS = TimeUnit.NANOSECONDS;
                        manager.shutdownFuture = scheduler.schedule(manager.shutdownTask, time, NANOSECONDS);
                        send = true;
                    } else if (i == 3) {
                        // Delay is the keepalive deadline minus the ticker's current time. For
                        // example, a deadline of 5000 ns and an elapsed time of 3000 ns give a
                        // 2000 ns delay.
                        manager.pingFuture = manager.scheduler.schedule(manager.pingTask, manager.nextKeepaliveNanos - manager.ticker.elapsedNanos(), TimeUnit.NANOSECONDS);
                        keepAlive.state = 2;
                    }
                }

                // The ping goes out after the lock is released, with a callback built around the
                // same pinger.
                if (send) {
                    TransportPinger transportSet = keepAlive.pinger;
                    NetworkTransport handler = ((NetworkTransport) transportSet.transport);
                    PingCallback closeable = new PingCallback(transportSet);
                    handler.ping(closeable);
                }
                return;
        }
    }
}
