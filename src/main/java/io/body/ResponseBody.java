/*
 * Base for incoming bodies whose subclasses supply the source, length and media type. string
 * decodes the whole source once and closes it on both success and failure; the close method closes
 * the source quietly.
 */
package io.body;

import java.io.Closeable;
import java.nio.charset.Charset;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import okio.BufferedSource;

import threads.Util;

public abstract class ResponseBody implements Closeable {

  public StreamResult cache;

  @Override
  public void close() {
    Util.closeQuietly(this.source());
  }

  // Reads the whole body as text in the content type's charset, UTF-8 if none is given.
  public final String string() {
    try {
      BufferedSource source = this.source();
      String result;
      try {
        MediaType contentType = this.contentType();
        Charset charset;
        if (contentType != null) {
          charset = contentType.charset(Charsets.UTF_8);
        } else {
          charset = null;
        }
        if (charset == null) {
          charset = Charsets.UTF_8;
        }
        // The charset taken from the content type is passed through Util.detectCharset together
        // with the source, and the string is decoded in whatever charset that returns.
        result = source.readString(Util.detectCharset(source, charset));
      } catch (Throwable e) {
        // Kotlin's closeFinally closes the source and attaches any close failure to e as a
        // suppressed exception before e propagates.
        try {
          throw e;
        } finally {
          CloseableKt.closeFinally(source, e);
        }
      }
      // On success the source is closed here, so string can be read only once per body.
      source.close();
      return result;
    } catch (Throwable thrown) {
      // Checked exceptions such as IOException escape unwrapped even though string declares none.
      throw sneakyThrow(thrown);
    }
  }

  public abstract long contentLength();

  public abstract MediaType contentType();

  public abstract BufferedSource source();

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public ResponseBody() {
    super();
  }
}
