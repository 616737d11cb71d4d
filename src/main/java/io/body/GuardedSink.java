/*
 * Forwarding sink that shares a MediaSearchController flag and a lock with other code. The first
 * close closes the delegate and then cancels the flag's owner.
 */
package io.body;

import java.io.IOException;

import app.search.MediaSearchController;

import okio.ForwardingSink;
import okio.Sink;

import tasks.Cancelable;

public final class GuardedSink extends ForwardingSink {

  public final MediaSearchController flag;

  public final Lock lock;

  // Closes only once; later calls return without touching the delegate.
  @Override
  public final void close() throws IOException {
    Lock lock = this.lock;
    MediaSearchController flag = this.flag;
    // The flag is tested and set under the shared lock, so only one of several concurrent callers
    // gets past it. The delegate close and the cancel run outside the lock, and cancel is skipped
    // if super.close throws.
    synchronized (lock) {
      if (flag.closed) {
        return;
      }
      flag.closed = true;
    }
    super.close();
    ((Cancelable) this.flag.owner).cancel();
  }

  public GuardedSink(Lock lock, MediaSearchController flag, Sink delegate) {
    super(delegate);
    this.lock = lock;
    this.flag = flag;
  }
}
