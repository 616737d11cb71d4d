/*
 * Request body that sends a byte array with a fixed media type. contentLength reports the stored
 * length rather than content.length, and writeTo hands that same length, together with the array,
 * to the sink.
 */
package io.body;

import java.io.IOException;

import okio.BufferedSink;

public final class ByteArrayBody extends RequestBody {

  public final MediaType type;

  public final int length;

  public final byte[] content;

  @Override
  public final long contentLength() {
    return (long) this.length;
  }

  @Override
  public final MediaType contentType() {
    return this.type;
  }

  @Override
  public final void writeTo(BufferedSink sink) throws IOException {
    byte[] content = this.content;
    sink.z(this.length, content);
  }

  public ByteArrayBody(MediaType type, int length, byte[] content) {
    super();
    this.type = type;
    this.length = length;
    this.content = content;
  }
}
