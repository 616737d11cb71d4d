/*
 * Request body whose contentType always returns the stored type. Kind 0 reports the ByteString's
 * size and writes it whole. Kind 1 takes its length and bytes from the wrapped body, so it only
 * replaces the advertised media type.
 */
package io.body;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

// kind 0 sends a ByteString, kind 1 forwards to another body with its own media type.
public final class SwitchingBody extends RequestBody {

  public final int kind;

  public final MediaType type;

  public final Object other;

  @Override
  public final long contentLength() {
    switch (this.kind) {
      case 0:
        // The ByteString's int size is widened to the long that contentLength returns.
        return ((ByteString) this.other).size();
      default:
        return ((RequestBody) this.other).contentLength();
      }
  }

  @Override
  public final MediaType contentType() {
    switch (this.kind) {
      case 0:
        return this.type;
      default:
        return this.type;
      }
  }

  @Override
  public final void writeTo(BufferedSink sink) throws IOException {
    switch (this.kind) {
      case 0:
        sink.write((ByteString) this.other);
        return;
      // Writing is delegated entirely to the wrapped body, which must still be able to produce its
      // bytes at this point.
      default:
        ((RequestBody) this.other).writeTo(sink);
        return;
      }
  }

  public SwitchingBody(MediaType type, ByteString content) {
    super();
    this.kind = 0;
    this.type = type;
    this.other = content;
  }

  public SwitchingBody(RequestBody delegate, MediaType type) {
    super();
    this.kind = 1;
    this.other = delegate;
    this.type = type;
  }
}
