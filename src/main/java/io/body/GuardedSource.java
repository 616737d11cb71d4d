/*
 * Forwarding source with two modes, chosen by which constructor is used. In mode 0, closing also
 * closes the RawResponse held by a TextResponseBody. In mode 1, any IOException from read is saved
 * as readError on an ErrorHolder and then rethrown unchanged.
 */
package io.body;

import java.io.IOException;

import calls.ErrorHolder;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Source;

// kind 0 closes the cached response with the source; kind 1 records read failures on its body.
public final class GuardedSource extends ForwardingSource {

  public final int kind;

  /**
   * Holds a TextResponseBody for kind 0 and an ErrorHolder for kind 1; each branch casts it to
   * match.
   */
  public final ResponseBody guard;

  @Override
  public long read(Buffer sink, long byteCount) throws IOException {
    switch (this.kind) {
      case 1:
        try {
          return super.read(sink, byteCount);
        } catch (IOException e) {
          ((ErrorHolder) this.guard).readError = e;
          throw e;
        }
      default:
        return super.read(sink, byteCount);
      }
  }

  @Override
  public void close() throws IOException {
    switch (this.kind) {
      // The response is closed before the wrapped source, so if that close throws, the wrapped
      // source is left open.
      case 0:
        ((TextResponseBody) this.guard).response.close();
        super.close();
        return;
      default:
        super.close();
        return;
      }
  }

  public GuardedSource(Source source, TextResponseBody body) {
    super(source);
    this.kind = 0;
    this.guard = body;
  }

  public GuardedSource(ErrorHolder holder, BufferedSource source) {
    super(source);
    this.kind = 1;
    this.guard = holder;
  }
}
