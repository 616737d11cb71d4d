/*
 * Response body with a fixed length over a source that is already open. For kind 0, contentType
 * returns the stored MediaType. For other kinds it parses the stored string on every call and
 * returns null when the string is null or does not parse.
 */
package io.body;

import okio.Buffer;
import okio.BufferedSource;
import okio.RealBufferedSource;

import util.MediaTypeUtils;

// kind 0 holds a MediaType and a Buffer, other kinds a media type string and a RealBufferedSource.
public final class SizedBody extends ResponseBody {

  public final int kind;

  public final Object component;

  public final long length;

  public final BufferedSource source;

  @Override
  public final long contentLength() {
    return this.length;
  }

  @Override
  public final MediaType contentType() {
    switch (this.kind) {
      case 0:
        return (MediaType) this.component;
      default: {
        String text = (String) this.component;
        // Null covers both a missing string and one that MediaTypeUtils.parse rejects.
        MediaType result = null;
        if (text != null) {
          try {
            result = MediaTypeUtils.parse(text);
          } catch (IllegalArgumentException e) {
            // malformed media type: treated as absent
          }
        }
        return result;
      }
      }
  }

  @Override
  public final BufferedSource source() {
    switch (this.kind) {
      case 0:
        return (Buffer) this.source;
      default:
        return (RealBufferedSource) this.source;
      }
  }

  /**
   * The kind must match the types of component and source; a mismatch surfaces as
   * ClassCastException in contentType or source.
   */
  public SizedBody(Object component, long length, BufferedSource source, int kind) {
    this.kind = kind;
    this.component = component;
    this.length = length;
    this.source = source;
  }
}
