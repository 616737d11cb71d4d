package io.body;

import java.io.IOException;

import okio.BufferedSink;

/**
 * A request payload that supplies its bytes, its length and its media type.
 */
public abstract class RequestBody {

  public abstract void writeTo(BufferedSink sink) throws IOException;

  public abstract long contentLength();

  public abstract MediaType contentType();
}
