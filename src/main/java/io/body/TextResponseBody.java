/*
 * Response body built from a RawResponse plus the raw content-type and length strings. Both
 * strings are parsed again on each call. Its source is created from a GuardedSource over the
 * response's source at index 1, and that GuardedSource closes the response when it is closed.
 */
package io.body;

import android.support.v4.media.session.b_2;

import okio.RealBufferedSource;
import okio.Source;

import storage.RawResponse;

import util.MediaTypeUtils;

public final class TextResponseBody extends ResponseBody {

  public final RawResponse response;

  public final RealBufferedSource source;

  public final String contentTypeText;

  public final String lengthText;

  @Override
  public final long contentLength() {
    // -1 stands for an unknown length; it is returned when the text is null or not a number, for
    // example "abc".
    long length = -1L;
    String text = this.lengthText;
    if (text != null) {
      try {
        length = Long.parseLong(text);
      } catch (NumberFormatException e) {
        // not a number: length stays unknown
      }
    }
    return length;
  }

  @Override
  public final MediaType contentType() {
    MediaType result = null;
    String text = this.contentTypeText;
    if (text != null) {
      try {
        result = MediaTypeUtils.parse(text);
      } catch (IllegalArgumentException e) {
        // malformed media type: treated as absent
      }
    }
    return result;
  }

  @Override
  public final okio.BufferedSource source() {
    return this.source;
  }

  public TextResponseBody(RawResponse response, String contentTypeText, String lengthText) {
    this.response = response;
    this.contentTypeText = contentTypeText;
    this.lengthText = lengthText;
    // Requires response.sources to have at least two entries; the second is cast to an okio
    // Source.
    Source source = (Source) response.sources.get(1);
    // The GuardedSource gets this body under construction, but it only reads the response field,
    // which is already assigned above.
    this.source = b_2.f(new GuardedSource(source, this));
  }
}
